/*
 * Checks a parsed REST request, runs authorization through the configured handler and the root
 * resource's handler, then dispatches by HTTP method and URI shape (instance, multi-identifier or
 * collection) to the resource's handler. Results are collected into a new ICRESTRepresentation.
 * processAPI calls validateRequest before anything else, and any exception from validation,
 * authorization or a handler is turned into the response by ICRESTManager.handleException. The
 * output is stored on the URI before authorization. Collection reads widen the URI's page size by
 * one and restore it afterward. Non-GET successes get an i18n message whose key is built from the
 * parent, resource and method names.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.ICRESTConstants.Method;
import com.zoho.iam.rest.ICRESTConstants.StatusCode;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.metadata.ICRESTMetaData;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point of the iCREST API. It inspects the given {@link ICRESTUri} and
 * {@link ICRESTRepresentation} and dispatches the request to the resource
 * handler.
 *
 * <p>
 * The {@link #processAPI(ICRESTUri, Method, ICRESTRepresentation)} method takes
 * {@link ICRESTUri}, {@link Method} and the representation for a {@code POST},
 * {@code PUT} or {@code PATCH} operation. The process is
 * <ol>
 * <li>Validate - reject unsupported operations for the URI</li>
 * <li>Authorize - authorize the request through the configured handler (unless
 * the resource sets {@code access_control: false}) and, if enabled, the root
 * resource's handler</li>
 * <li>Trigger - invoke the resource handler based on the method and path</li>
 * </ol>
 */
public class ICRESTAdapter {

    private static final Logger LOGGER = Logger.getLogger(ICRESTAdapter.class.getName());

    /**
     * Upper bound on resource objects in one incoming representation; validateRequest rejects a
     * body of 501 or more objects as UNSUPPORTED_OPERATION.
     */
    private static final int MULTI_OPERATION_MAX_THRESHOLD = 500;

    /**
     * Upper bound on identifiers in a multi URI; integer division halves it to 25 when the
     * multiple values sit on the parent segment.
     */
    private static final int MULTI_IDENTIFIERS_THRESHOLD = 50;

    /**
     * Process the {@link ICRESTUri} to resolve {@link ICRESTMetaData} and
     * invoke the API by method type based on the path.
     *
     * @param restURI - REST URI
     * @param method - HTTP Method type
     * @param rr - REST representation
     * @return {@link ICRESTRepresentation}
     *
     */
    public static ICRESTRepresentation processAPI(ICRESTUri restURI, Method method, ICRESTRepresentation rr) {
        // The catch below converts every exception into a representation through
        // ICRESTManager.handleException, so callers get a response object rather than a thrown
        // error.
        try {
            // Only requests not flagged as direct external requests are logged; the representation
            // body appears only when FINE is enabled, otherwise a one-line INFO entry is written.
            if (!restURI.isDirectExternalRequest()) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "INTERNAL_REQUEST: [{0}] {1}. Representation : {2}",
                            new Object[]{method, restURI, rr != null ? rr.getResourceObjects() : null});
                } else {
                    LOGGER.log(Level.INFO, "INTERNAL_REQUEST: [{0}] {1}", new Object[]{method, restURI});
                }
            }
            // Check for unsupported operation exceptions
            validateRequest(restURI, method, rr);

            ICRESTMetaData rmd = restURI.getRMD();

            ICRESTRepresentation output = new ICRESTRepresentation(rmd.getResourceName());
            // With a body, multi-operation follows the incoming representation; without one (GET
            // or DELETE), anything other than an instance URI counts as multi, such as a
            // collection GET.
            output.setMultiOperation(rr != null ? rr.isMultiOperation() : !restURI.isInstanceURI());
            // Overriding the multiOperation for the restURI has multi operation, Ex, : uw/public/v1/orgs/(11111,22222,33333)/users/12345
            if (restURI.isMultiURI()) {
                output.setMultiOperation(true);
            }
            ICRESTResourceHandler handler = rmd.getRESTHandler(restURI);
            // A resource with no handler for this URI returns UNSUPPORTED_OPERATION before any
            // authorization runs.
            if (handler == null) {
                return output.setStatusCode(StatusCode.UNSUPPORTED_OPERATION);
            }
            // Set REST representation to be used from anywhere
            restURI.setRESTRepresentation(output);

            // authorize returns nothing here, so a refusal can only stop processing by throwing,
            // which the catch turns into the response; public APIs skip this check.
            if (!restURI.getRMD().isPublicAPI()) {
                restURI.getICRESTHandler().authorize(restURI, method, rr);
            }

            // The root resource's handler authorizes again when that root exists and enables
            // custom access control for this URI; when both conditions hold, both checks run.
            if (rmd.getRootResource().isResourceExist() && rmd.getRootResource().isCustomAccessControlEnabled(restURI)) {
                rmd.getRootResource().getRESTHandler(restURI).authorize(restURI, method, rr);
            }

            switch (method) {
                case GET:
                    // A count request fetches no objects and only computes total_count further
                    // down.
                    boolean isGetCount = restURI.isCount();
                    if (!isGetCount) {
                        if (restURI.isInstanceURI()) {
                            //${basename} /resource/{val}
                            ResourceObject ro = handler.fetch(restURI, (String) restURI.getResourceIdentifer());
                            output.addResourceObject(ro);
                        } else if (restURI.isMultiURI()) {
                            //${basename}/resource/(val1,val2,val3)
                            List<ResourceObject> resourceObjects = handler.fetchMulti(restURI, (String[]) (restURI.isMultiValuedParent() ? restURI.getParentIdentifier() : restURI.getResourceIdentifer()));
                            output.setResourceObjects(resourceObjects);
                        } else if (restURI.isCollectonURI()) {
                            //${basename}/r1/r2
                            // Increase the limit with 1 for hasMore calculation and later it will be removed
                            int origPerPage = restURI.getPerPage();
                            // On the first page the start index is the page number itself
                            if (restURI.getPage() == 1) {
                                // On page 1 the start index becomes 1.
                                restURI.setStartIndex(restURI.getPage());
                            } else {
                                // Calculate new startIndex
                                int startIndex = (restURI.getPage() * origPerPage) - origPerPage + 1;
                                restURI.setStartIndex(startIndex);
                            }
                            // The handler is asked for one extra row (11 for 10 per page), so a
                            // full result shows that more pages exist without a second query.
                            restURI.paginate(restURI.getPage(), origPerPage + 1);
                            List<ResourceObject> list = null;
                            if (restURI.isSearchURI()) {
                                list = handler.search(restURI);
                            } else {
                                list = handler.fetchAll(restURI);
                            }
                            if (list != null && !list.isEmpty()) {
                                // hasMore is computed only if the handler has not already set it
                                // on the output.
                                if (!output.hasMore()) {
                                    //hasMore calculation
                                    boolean hasMore = (list.size() == restURI.getPerPage());
                                    // 'filter_loadall' filter keeps the extra resource object in the list
                                    if (hasMore && !"true".equals(restURI.filter("filter_loadall"))) {
                                        // Removing index origPerPage drops the 11th row of an
                                        // 11-row result, leaving exactly the requested page size.
                                        list.remove(origPerPage);
                                        output.setHasMore(hasMore);
                                    } else {
                                        // There will be no more resources need to be fetched
                                        output.setHasMore(false);
                                    }
                                }
                                // A null or empty list leaves the output without objects, which
                                // becomes NOT_FOUND below.
                                output.setResourceObjects(list);
                            }
                            // Restores the requested page size on the URI once the handler call is
                            // done.
                            restURI.paginate(restURI.getPage(), origPerPage);
                        }
                    }
                    // -1 means no total has been set yet; a handler that filled it during fetchAll
                    // or search avoids the extra count call.
                    if (output.getTotalCount() == -1 && (isGetCount || restURI.isIncluded("total_count"))) {
                        //If the count is not already fetched through fetchall or search
                        output.setTotalCount(handler.count(restURI));
                    }
                    // A non-count GET that produced no objects, including an empty collection
                    // page, is reported as NOT_FOUND.
                    if (!isGetCount && !output.hasResourceObject()) {
                        output.setStatusCode(StatusCode.NOT_FOUND);
                    }
                    break;
                case POST:
                    List<ResourceObject> resourceObjects = rr != null ? rr.getResourceObjects() : null;
                    // A multi-object body cannot be posted to a single instance URI.
                    if (restURI.isInstanceURI() && rr != null && rr.isMultiOperation()) {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
                    }
                    if (rr != null && rr.isMultiOperation()) {
                        List<WriteResourceObject> wroList = handler.createAll(restURI, resourceObjects);
                        if (wroList != null) {
                            // For post-and-get, the created resources are fetched if the handler didn't return them.
                            // The Location header lists the identifiers of the created resources
                            String location = ICRESTUri.getRESTServerURL() + restURI.toURIString(false);
                            if (restURI.isPostAndGet()) {
                                // Created identifiers are collected for one fetchMulti call; if
                                // any handler result already carries its resource object, the map
                                // is set to null and nothing is fetched.
                                Map<String, WriteResourceObject> identifierMap = new HashMap<>(wroList.size());
                                for (WriteResourceObject wro : wroList) {
                                    if (wro.getResourceObject() != null) {
                                        identifierMap = null; // the handler already returned the resources
                                        break;
                                    }
                                    identifierMap.put(wro.getIdentifier(), wro);
                                }
                                if (identifierMap != null && !identifierMap.isEmpty()) {
                                    List<ResourceObject> roList = handler.fetchMulti(
                                            restURI,
                                            identifierMap.keySet().toArray(new String[identifierMap.size()]));
                                    if (roList != null) {
                                        for (ResourceObject ro : roList) {
                                            // Fetched objects are matched back through the value
                                            // of the metadata's identifier field, converted to a
                                            // string so it equals the keys taken from
                                            // getIdentifier.
                                            String identifier = String.valueOf(ro.get(rmd.getIdentifier()));
                                            identifierMap.get(identifier).setResourceObject(ro);
                                        }
                                    }
                                }
                            }
                            StringBuilder sb = new StringBuilder();
                            for (WriteResourceObject wro : wroList) {
                                output.addResourceObject(wro);
                                sb.append(wro.getIdentifier()).append(",");
                            }
                            // Example: identifiers 5 and 7 append /5,7 to the collection location
                            // after the trailing comma is removed; an empty list keeps the plain
                            // collection location.
                            location = sb.toString().isEmpty() ? location : location.concat("/").concat(sb.deleteCharAt(sb.length() - 1).toString());
                            output.setHeader("Location", location);
                        }
                    } else {
                        // Only the first object of the body is created; with no body the handler
                        // receives null.
                        WriteResourceObject wro = handler.create(restURI, resourceObjects != null ? resourceObjects.get(0) : null);
                        // For post-and-get, the created resource is fetched if the handler didn't return it.
                        // The Location header holds the absolute HREF of the created resource
                        if (wro != null) {
                            if (restURI.isPostAndGet() && wro.getResourceObject() == null) {
                                ResourceObject ro = handler.fetch(restURI, wro.getIdentifier());
                                wro.setResourceObject(ro);
                            }
                            output.addResourceObject(wro);
                            output.setHeader("Location", wro.getAbsoluteHREF());
                        }
                    }
                    // CREATED only when at least one object reached the output; a null handler
                    // result gives NOT_FOUND.
                    output.setStatusCode(output.hasResourceObject() ? StatusCode.CREATED : StatusCode.NOT_FOUND);
                    break;
                case PUT:
                    // This branch takes every URI that is not an instance and is either not a
                    // collection or a collection of a resource with an identifier; only multi URIs
                    // are updated here. A collection of an identifier-less resource goes to the
                    // single update below, together with instance URIs.
                    if (!restURI.isInstanceURI() && (!restURI.isCollectonURI() || rmd.hasIdentifier())) {
                        if (restURI.isMultiURI()) {
                            ICRESTUri.Type type = restURI.getType();
                            List<WriteResourceObject> wroList = null;
                            // For multi-identifier URIs a single-object body is applied with the
                            // identifiers listed in the URI, while a multi-object body is passed
                            // as a list without the URI identifiers.
                            if (type == ICRESTUri.Type.MULTI_IDENTIFIER) {
                                if (rr != null && !rr.isMultiOperation()) {
                                    wroList = handler.updateMulti(restURI,
                                            (String[]) restURI.getResourceIdentifer(),
                                            rr == null ? null : rr.getResourceObject(0)
                                    );
                                } else {
                                    wroList = handler.updateMulti(restURI,
                                            rr == null ? null : rr.getResourceObjects()
                                    );
                                }
                            } else if (type == ICRESTUri.Type.MULTI_PARENT_IDENTIFIER) {
                                // The parent variant always passes the parent identifiers, with
                                // either the one body object or the whole list.
                                if (rr != null && !rr.isMultiOperation()) {
                                    wroList = handler.updateMultiParent(restURI,
                                            (String[]) restURI.getParentIdentifier(),
                                            rr == null ? null : rr.getResourceObject(0)
                                    );
                                } else {
                                    wroList = handler.updateMultiParent(
                                            restURI,
                                            (String[]) restURI.getParentIdentifier(),
                                            rr == null ? null : rr.getResourceObjects()
                                    );
                                }
                            }
                            if (wroList != null) {
                                for (WriteResourceObject wro : wroList) {
                                    output.addResourceObject(wro);
                                }
                            }
                        } else {
                            // Collections of identified resources, and any other non-multi shape
                            // reaching this branch, cannot be replaced as a whole.
                            output.setStatusCode(StatusCode.UNSUPPORTED_OPERATION);
                        }
                    } else {
                        //${basename}/resource/(val)
                        WriteResourceObject wro = handler.update(restURI,
                                (String) restURI.getResourceIdentifer(),
                                rr == null ? null : rr.getResourceObject(0)
                        );
                        output.addResourceObject(wro);
                    }
                    // UNSUPPORTED_OPERATION is kept, so the empty output of the rejected branch is
                    // not reported as NOT_FOUND.
                    if (!output.hasResourceObject() && output.getStatusCode() != StatusCode.UNSUPPORTED_OPERATION) {
                        output.setStatusCode(StatusCode.NOT_FOUND);
                    }
                    break;
                case PATCH:
                    // The resourceObjects variable declared in the POST case shares the switch
                    // scope and is reassigned here; PATCH requires a body, and a missing list
                    // fails with REPRESENTATION_IS_NOT_DEFINED.
                    resourceObjects = rr != null ? rr.getResourceObjects() : null;
                    if (resourceObjects == null) {
                        throw new ICRESTException(ICRESTErrorCode.REPRESENTATION_IS_NOT_DEFINED);
                    }
                    if (restURI.isInstanceURI() && rr.isMultiOperation()) {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
                    }
                    if (rr.isMultiOperation()) {
                        List<WriteResourceObject> wroList = handler.patchAll(restURI, resourceObjects);
                        if (wroList != null) {
                            for (WriteResourceObject wro : wroList) {
                                output.addResourceObject(wro);
                            }
                        }
                    } else {
                        // Only the first object of a single-operation body is patched.
                        WriteResourceObject wro = handler.patch(restURI, resourceObjects.get(0));
                        output.addResourceObject(wro);
                    }
                    if (!output.hasResourceObject() && output.getStatusCode() != StatusCode.UNSUPPORTED_OPERATION) {
                        output.setStatusCode(StatusCode.NOT_FOUND);
                    }
                    break;
                case DELETE:
                    // deleted stays false for a URI that is none of the three shapes, which gives
                    // NOT_FOUND.
                    boolean deleted = false;
                    if (restURI.isInstanceURI()) {
                        // delete a ${basename}/r1/r2/(x)
                        deleted = handler.delete(restURI, (String) restURI.getResourceIdentifer());
                    } else if (restURI.isMultiURI()) {
                        //delete multiple ${basename}/r1/r2/(x,y,z)
                        deleted = handler.deleteMulti(restURI, (String[]) (restURI.isMultiValuedParent() ? restURI.getParentIdentifier() : restURI.getResourceIdentifer()));
                    } else if (restURI.isCollectonURI()) {
                        // delete all ${basename}/r1/r2
                        deleted = handler.deleteAll(restURI);
                    }
                    // A successful delete answers NO_CONTENT with no resource objects.
                    output.setStatusCode(deleted ? StatusCode.NO_CONTENT : StatusCode.NOT_FOUND);
                    break;
                default:
                    output.setStatusCode(StatusCode.UNSUPPORTED_OPERATION);
                    break;
            }
            // A success message is added only for non-GET calls that have no message yet and for
            // which isError(false) is false.
            if (method != Method.GET && output.getMessage() == null && !output.isError(false)) {
                // Example key: PUT on users under orgs, as a multi operation on an identified
                // resource, builds ICREST.ORGS.USERS.PUT.ALL.SUCCESS.
                StringBuilder messageSB = new StringBuilder("ICREST");
                // Records the length of the ICREST prefix so the parent segment can be cut out
                // later.
                int parentIdx = messageSB.length();
                if (rmd.hasParent()) {
                    messageSB.append('.').append(rmd.getParent().getResourceName().toUpperCase());
                }
                messageSB.append('.').append(rmd.getResourceName().toUpperCase());
                messageSB.append('.').append(method.name().toUpperCase());
                if (output.isMultiOperation() && rmd.hasIdentifier()) {
                    messageSB.append(".ALL");
                }
                messageSB.append(".SUCCESS");
                // The root resource's success hook runs before the message lookup, and only on
                // this success path.
                if (rmd.getRootResource().isResourceExist() && rmd.getRootResource().isHandleSuccessHookEnabled(restURI)) {
                    rmd.getRootResource().getRESTHandler(restURI).handleSuccessHook(restURI, method);
                }
                String messageKey = messageSB.toString();
                String message = ICRESTConfiguration.getICRESTHandler().getI18nMessage(null, messageKey);
                // When getI18nMessage returns the key itself, there is no translation; the parent
                // segment is then removed, so ICREST.ORGS.USERS.POST.SUCCESS becomes
                // ICREST.USERS.POST.SUCCESS and is looked up again.
                if (messageKey.equals(message) && rmd.hasParent()) {
                    messageKey = messageSB.delete(parentIdx, parentIdx + rmd.getParent().getResourceName().length() + 1).toString();
                    message = ICRESTConfiguration.getICRESTHandler().getI18nMessage(null, messageKey);
                }
                // If the key is still untranslated, the generic ICREST.SUCCESS.MESSAGE text is
                // used.
                message = !messageKey.equals(message) ? message : ICRESTConfiguration.getICRESTHandler().getI18nMessage(null, "ICREST.SUCCESS.MESSAGE");
                output.setMessage(message);
            }
            return output;
        } catch (Exception e) {
            return ICRESTManager.handleException(restURI, method, e, rr);
        }
    }
    
    /**
     * Rejects request shapes the dispatcher does not handle, before any handler or authorization
     * runs; the checks run in order, so the first matching rule decides the error code.
     */
    private static void validateRequest(ICRESTUri restURI, Method method, ICRESTRepresentation rr) throws ICRESTException {
        ICRESTMetaData rmd = restURI.getRMD();
        // Downloadable resources accept only GET.
        if (rmd.isDownloadable() && method != Method.GET) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
        // Count and total_count are only supported on collection URIs
        if (!restURI.isCollectonURI()) {
            if (restURI.isCount()) {
                throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
            } else if (restURI.isIncluded("total_count")) {
                throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
            }
        }
        
        // On derived resources, multi-parent URIs allow only PUT and DELETE.
        if (restURI.getType() == ICRESTUri.Type.MULTI_PARENT_IDENTIFIER && method != Method.PUT && rmd.isDerivedResource() && method != Method.DELETE) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
        // Create and patch are refused on multi URIs such as users/(1,2).
        if (restURI.isMultiURI() && (method == Method.POST || method == Method.PATCH)) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
        // An instance URI only takes a single-object body.
        if (rr != null && restURI.isInstanceURI() && rr.isMultiOperation()) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION);
        }
        // Search applies only to collections, never to a single instance.
        if (restURI.isInstanceURI() && restURI.isSearchURI()) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
        // Threshold of 500 resource objects for a single multi operation
        if (rr != null && rr.hasResourceObject() && rr.getResourceObjects().size() > MULTI_OPERATION_MAX_THRESHOLD) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
        // Variable identifiers length is checked for MULTI_IDENTIFIERS_THRESHOLD here.
        if (restURI.isMultiURI()) {
            String identifiers[] = restURI.isMultiValuedParent() ? (String[]) restURI.getParentIdentifier() : (String[]) restURI.getResourceIdentifer();
            // Example: with parent identifiers the limit is 50/2 = 25, so 26 parent ids are
            // rejected, while resource identifiers allow up to 50.
            int threshold = restURI.isMultiValuedParent() ? (MULTI_IDENTIFIERS_THRESHOLD / 2) : MULTI_IDENTIFIERS_THRESHOLD;
            if (identifiers.length > threshold) {
                throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
            }
        }
        // Resources that don't exist are unsupported
        if (!restURI.getRMD().isResourceExist()) {
            throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION);
        }
    }
    
}
