/*
 * Extends the example users handler with the operations the servlet tests need, all working on the
 * inherited users map. The multi-id and bulk methods loop over the single-id create, fetch, update
 * and delete, so they behave like repeated single calls. create also puts the new id into a header
 * and a cookie, and the success hook marks v1 responses.
 */
package com.zoho.iam.rest.testapi;

import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The example's users with the multi-id, search, bulk and patch operations, a cookie and header on create, and a success hook (v2 serves the example's own handler). */
public class UsersResource extends com.zoho.iam.rest.example.UsersResource {

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject payload) {
		WriteResourceObject wro = super.create(restUri, payload);
		// Header and cookie are set on the shared representation after the inherited create has
		// produced the id.
		restUri.getRESTRepresentation().setHeader("X-Created", wro.getIdentifier());
		restUri.getRESTRepresentation().setCookie("last_user", wro.getIdentifier(), null, -1, false, true, false);
		return wro;
	}

	@Override
	public void handleSuccessHook(ICRESTUri restUri, ICRESTConstants.Method method) {
		restUri.getRESTRepresentation().setHeader("X-Hook", "v1");
	}

	@Override
	public List<WriteResourceObject> createAll(ICRESTUri restUri, List<ResourceObject> payload) {
		List<WriteResourceObject> list = new ArrayList<>();
		for (ResourceObject ro : payload) {
			// Each item is created through the inherited create, so no X-Created header or cookie
			// is set; only the identifier is kept.
			list.add(new WriteResourceObject(restUri, super.create(restUri, ro).getIdentifier()));
		}
		return list;
	}

	@Override
	public List<ResourceObject> fetchMulti(ICRESTUri restUri, String[] ids) {
		List<ResourceObject> list = new ArrayList<>();
		for (String id : ids) {
			// Ids with no user are skipped, so if none exist the list is empty and the servlet
			// answers 404.
			ResourceObject ro = fetch(restUri, id);
			if (ro != null) {
				list.add(ro);
			}
		}
		return list;
	}

	@Override
	public List<ResourceObject> search(ICRESTUri restUri) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject user : users.values()) {
			// optString yields "" for a user without a name; with q=Ze only names containing "Ze",
			// such as "Zed", match.
			if (user.optString("name").contains(restUri.getSearchValue())) {
				list.add(user);
			}
		}
		// Paging is applied by the inherited page method.
		return page(restUri, list);
	}

	@Override
	public List<WriteResourceObject> updateMulti(ICRESTUri restUri, String[] ids, ResourceObject payload) {
		List<WriteResourceObject> list = new ArrayList<>();
		for (String id : ids) {
			list.add(update(restUri, id, payload));
		}
		return list;
	}

	@Override
	public WriteResourceObject patch(ICRESTUri restUri, ResourceObject payload) {
		// The single id from the path is cast to String and passed to update, so PATCH merges
		// exactly as PUT does.
		return update(restUri, (String) restUri.getResourceIdentifer(), payload);
	}

	@Override
	public boolean deleteMulti(ICRESTUri restUri, String[] ids) {
		boolean deleted = false;
		for (String id : ids) {
			// The non-short-circuit |= deletes every id; the result is true if at least one was
			// removed.
			deleted |= delete(restUri, id);
		}
		return deleted;
	}
}
