/*
 * Provides user provisioning for an org over an Atom-style API. It can read one user or a page of
 * an org's users, and it can create, update and delete users. It converts between the IAM User
 * model and UserEntry value objects. get, update and delete load the user through APIUtil and act
 * only when that user's ZOID equals the caller's ZOID. Results go back through convertToUserEntry,
 * which builds self and edit links from the AtomURI parts. create and update mark the current
 * request with passwordcheck.skip before handing a password to Util.USERAPI, and toAddress turns
 * address entries back into Address models for changeAddress.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.AccessControlMetaData;
import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.api.elements.Link;
import com.zoho.iam.atom.api.elements.Updated;
import com.zoho.iam.atom.api.vo.user.Login;
import com.zoho.iam.atom.api.vo.user.UserAddressEntry;
import com.zoho.iam.atom.api.vo.user.UserEmailEntry;
import com.zoho.iam.atom.api.vo.user.UserEntry;
import com.zoho.iam.atom.api.vo.user.UserFeed;
import com.zoho.iam.atom.api.vo.user.UserProperties;
import com.zoho.resource.ResourceException;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no instance fields, so each method works only from its arguments and the static Util and
 * APIUtil services.
 */
public class UserProvisioningAPIImpl implements AtomAPI {

	static final Logger logger = Logger.getLogger(UserProvisioningAPIImpl.class.getName());

	/**
	 * Returns an entry with addresses loaded only when the user exists and its ZOID equals the
	 * caller's. A user of another org gives null just as a missing one does, so the caller cannot
	 * tell the two apart. An IAMException is logged at INFO and also ends in null.
	 */
	@Override
	@AccessControlMetaData.orgmembercustom
	public UserEntry get(long ZOID, AtomURI atomUri) throws APIException {
		try {
			User user = APIUtil.getUser(atomUri.getUniqueId());
			if (user == null) {
				return null;
			} else {
				if (user.getZOID() == ZOID) {
					return convertToUserEntry(user, atomUri, true);
				} else {
					return null;
				}
			}
		} catch (IAMException ex) {
			logger.log(Level.INFO, null, ex);
		}
		return null;
	}

	@Override
	@AccessControlMetaData.orgmembercustom(args = 2)
	public UserFeed feed(long ZOID, AtomURI atomUri, int start, int limit) throws APIException {
		try {
			Collection<User> orgUsers = Util.ORGAPI.getOrgUsers(atomUri.getZOID(), start, limit);
			UserFeed userFeed = new UserFeed();

			if (orgUsers != null) {
				for (User user : orgUsers) {
					userFeed.addUserEntry(convertToUserEntry(user, atomUri, false));
				}
			}
			// The paging fields echo the request, so start 0 and limit 25 report 25 items per page
			// and start index 0. The org user count is narrowed to int for totalResults. On
			// IAMException the error is logged at SEVERE and null is returned.
			userFeed.setItemsPerPage(limit);
			userFeed.setStartIndex(start);
			userFeed.setTotalResults((int) Util.ORGAPI.getOrgUsersCount(ZOID));
			return userFeed;
		} catch (IAMException ex) {
			logger.log(Level.SEVERE, null, ex);
		}
		return null;
	}

	@Override
	@AccessControlMetaData.orgadmincustom(args = 2)
	public UserEntry create(long ZOID, AtomURI atomUri, Entry entry) throws com.zoho.iam.atom.APIException {
		try {
			UserEntry userEntry = (UserEntry) entry;
			UserProperties p = userEntry.getProperties();
			if (p == null) {
				throw new com.zoho.iam.atom.APIException("U107");
			}
			if (p != null && !p.isAcceptTermsandConditions()) {
				throw new com.zoho.iam.atom.APIException("U114");
			}
			String userEmail = userEntry.getPrimaryEmail();
			boolean isValid = IAMUtil.isValidEmailId(userEmail);
			if (!isValid) {
				throw new com.zoho.iam.atom.APIException("U104");
			}
			// throw APIException, User name is Invalid
			Login login = userEntry.getLogin();
			String userLoginName = login.getLoginName();
			// A login name is rejected only when it is present and fails isValidUserName. Empty
			// names and passwords are turned into null below, so addUserToOrg receives null rather
			// than an empty string.
			if (IAMUtil.isValid(userLoginName) && !IAMUtil.isValidUserName(userLoginName)) {
				throw new com.zoho.iam.atom.APIException("U103");
			}
			if (userLoginName != null && userLoginName.isEmpty()) {
				userLoginName = null;
			}
			String password = login.getPassword();
			if (password != null && password.isEmpty()) {
				password = null;
			}
			
			/**
        	 * Checking Hash Algorithm parameter
        	 */
            if (login.isPasswordHashed()) {
            	String hashAlgorithm = login.getPasswordHashAlgorithm();
            	if (!AuthUtil.AllowedHashFunctions.isAllowedHashFunction(hashAlgorithm)) {
            		throw new com.zoho.iam.atom.APIException("U116");
            	}
            }
            
			
			String domainFromEmail = IAMUtil.getDomainFromEmail(userEntry.getPrimaryEmail());
			boolean isOrgDomain = domainFromEmail.equalsIgnoreCase(atomUri.getDomainName());
			if (!isOrgDomain) {
				OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainFromEmail);
				isOrgDomain = orgDomain != null && orgDomain.isVerified() && orgDomain.getZOID() == ZOID;
			}
			// Check whether the Domain used to create the user is added as s domain
			// in the org
			if (!isOrgDomain) {
				throw new com.zoho.iam.atom.APIException("O104");
			}
			// The request is marked only when there is a current request. Outside a request the
			// password is passed on with no mark set.
			if (IAMUtil.getCurrentRequest() != null) {
				IAMUtil.getCurrentRequest().setAttribute("passwordcheck.skip", "true");
			}
			// invoking API, addUserToOrg with emailId, loginName
			String result = Util.USERAPI.addUserToOrg(userEntry.getPrimaryEmail(), userLoginName, ZOID, password,
					userEntry.getProperties().getFullName(), userEntry.getProperties().getDisplayName(),
					userEntry.getProperties().getCountry(), userEntry.getProperties().getLanguage(),
					userEntry.getProperties().getTimezone(), atomUri.getRemoteIP(), atomUri.getDomainName(),
					login.isOneTimePassword(), login.getPasswordHashAlgorithm());
			if (result != null && result.startsWith("SUCCESS:")) {
				String[] split = result.split(":");
				long ZUID = Long.parseLong(split[1]);
				// The new user's primary email is confirmed straight away. Addresses are changed
				// only when at least one was sent, and toAddress passes null for the side that is
				// missing.
				Util.USERAPI.confirmEmailAddress(ZUID, userEntry.getPrimaryEmail());
				if (userEntry.getAddress() != null || userEntry.getWorkAddress() != null) {
					Util.USERAPI.changeAddress(ZUID, toAddress(userEntry.getAddress()), toAddress(userEntry.getWorkAddress()));
				}

				if (userEntry.getProperties().hasCustomProperties()) {
					Set<Map.Entry<String, String>> customProperties = userEntry.getProperties().getCustomProperties()
							.entrySet();
					for (Map.Entry<String, String> e : customProperties) {
						Util.USERAPI.addUserProperty(ZUID, e.getKey(), e.getValue());
					}
				}

				// The user is reloaded after the follow-up writes so that the response shows the
				// stored state, with addresses included.
				User user = Util.USERAPI.getUser(ZUID);
				return convertToUserEntry(user, atomUri, true);
			}

		} catch (IAMException ex) {
			// The IAM error codes U103 to U106 are rethrown under the same code, and a
			// ResourceException with Z102 becomes U106. Every other IAMException becomes API102,
			// and the writes already made are not undone.
			logger.log(Level.INFO, null, ex);
			if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.U103) {
				throw new com.zoho.iam.atom.APIException("U103");
			} else if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.U104) {
				throw new com.zoho.iam.atom.APIException("U104");
			} else if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.U105) {
				throw new com.zoho.iam.atom.APIException("U105");
			} else if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.U106) {
				throw new com.zoho.iam.atom.APIException("U106");
			} else if (ex instanceof ResourceException) {
				ResourceException rex = (ResourceException) ex;
				if (rex.getErrorCodeObj() == ResourceException.ResourceErrorCode.Z102) {
					throw new com.zoho.iam.atom.APIException("U106");
				}
			}
			throw new com.zoho.iam.atom.APIException("API102");
		}
		return null;
	}

	@Override
	@AccessControlMetaData.usercustom(args = 2)
	public UserEntry update(long ZOID, AtomURI atomUri, Entry entry) throws APIException {
		try {
			UserEntry userEntry = (UserEntry) entry;
			User user = APIUtil.getUser(atomUri.getUniqueId());
			if (user == null || ZOID == -1 || user.getZOID() != ZOID) {
				return null;
			}

			// The old primary is given status 2 or 4 and an existing new primary is given 1 or 3,
			// each chosen by whether that email is confirmed. An email the user does not yet have
			// is added as primary, confirmed only under the same domain rule as create.
			if (userEntry.getPrimaryEmail() != null && !user.getPrimaryEmail().equalsIgnoreCase(userEntry.getPrimaryEmail())) {
				UserEmail oldPrimaryEmail = user.getEmail(user.getPrimaryEmail());
				Util.USERAPI.changeEmailStatusInternal(user.getPrimaryEmail(),
						(oldPrimaryEmail.isConfirmed() ? 2 : 4));

				UserEmail newPrimaryEmail = user.getEmail(userEntry.getPrimaryEmail());
				if (newPrimaryEmail != null) {
					Util.USERAPI.changeEmailStatusInternal(newPrimaryEmail.getEmailId(), (newPrimaryEmail.isConfirmed()
							? 1
							: 3));
				} else {
					String domainFromEmail = IAMUtil.getDomainFromEmail(userEntry.getPrimaryEmail());
					OrgDomain newEmailDomain = Util.ORGAPI.getOrgDomain(domainFromEmail);
					boolean isConfirmed = domainFromEmail.equalsIgnoreCase(atomUri.getDomainName())
							|| (newEmailDomain != null && newEmailDomain.isVerified() && newEmailDomain.getZOID() == ZOID);
					boolean result = Util.USERAPI.addEmail(user.getZUID(), userEntry.getPrimaryEmail(), isConfirmed,
							true);
					if (result) {
						user.addEmail(new UserEmail(userEntry.getPrimaryEmail(), user.getZUID(), -1,
								UserEmail.computeStatus(isConfirmed, true)));
					}
				}
			}

			// Each listed email that the user lacks is added as non-primary. A null domain leaves
			// it unconfirmed with no org lookup, and a successful add is recorded on the user so
			// the delete loop keeps it.
			for (UserEmailEntry email : userEntry.getUserEmails()) {
				if (user.getEmail(email.getEmailAddress()) == null) {
					String domainFromEmail = IAMUtil.getDomainFromEmail(email.getEmailAddress());
					boolean isConfirmed = domainFromEmail != null && domainFromEmail.equalsIgnoreCase(atomUri.getDomainName());
					if (!isConfirmed && domainFromEmail != null) {
						OrgDomain emailOrgDomain = Util.ORGAPI.getOrgDomain(domainFromEmail);
						isConfirmed = emailOrgDomain != null && emailOrgDomain.isVerified() && emailOrgDomain.getZOID() == ZOID;
					}
					boolean result = Util.USERAPI.addEmail(user.getZUID(), email.getEmailAddress(), isConfirmed, false);
					if (result) {
						user.addEmail(new UserEmail(email.getEmailAddress(), user.getZUID(), -1,
								UserEmail.computeStatus(isConfirmed, false)));
					}
				}
			}

			// Every stored email not listed in the entry is deleted, except the one flagged
			// primary and ids that fail isValidEmailId.
			for (UserEmail email : user.getEmails()) {
				if (userEntry.getUserEmail(email.getEmailId()) == null && !email.isPrimary()
						&& IAMUtil.isValidEmailId(email.getEmailId())) {
					Util.USERAPI.deleteEmail(email.getEmailId());
				}
			}

			if (userEntry.getAddress() != null || userEntry.getWorkAddress() != null) {
				Util.USERAPI.changeAddress(user.getZUID(), toAddress(userEntry.getAddress()),
						toAddress(userEntry.getWorkAddress()));
			}
			// Locale and profile are always overwritten from the entry's properties. The Skype id
			// and gender are carried over from the stored user, so they never change here.
			Util.USERAPI.changeLocale(user.getZUID(), userEntry.getProperties().getCountry(),
					userEntry.getProperties().getLanguage(), userEntry.getProperties().getTimezone());
			Util.USERAPI.changeProfile(user.getZUID(), userEntry.getProperties().getFullName(),
					userEntry.getProperties().getDisplayName(), user.getSkypeId(), user.getGender());
			// The password is reset only when it is non-empty. A hashed password is sent with its
			// algorithm, and a plain one uses the two-argument reset.
			String password = userEntry.getLogin().getPassword();
			if (password != null && !"".equals(password)) { //No I18N
				if (IAMUtil.getCurrentRequest() != null) {
					IAMUtil.getCurrentRequest().setAttribute("passwordcheck.skip", "true");
				}
			    if (userEntry.getLogin().isPasswordHashed()) {
	                Util.USERAPI.resetPassword(user.getZUID(), password, true, userEntry.getLogin().getPasswordHashAlgorithm());
			    } else {
				    Util.USERAPI.resetPassword(user.getZUID(), password);
			    }
			}
			// activateUser is called only when the requested state differs from the current one.
			boolean isEnabled = userEntry.getLogin().isEnabled();
			if (user.isActive() != isEnabled) {
				Util.USERAPI.activateUser(user.getZUID(), isEnabled);
			}

			if (userEntry.getProperties().hasCustomProperties()) {
				Set<Map.Entry<String, String>> customProperties = userEntry.getProperties().getCustomProperties().entrySet();
				for (Map.Entry<String, String> e : customProperties) {
					Util.USERAPI.addUserProperty(user.getZUID(), e.getKey(), e.getValue());
				}
			}
			// The user is read back through get, which returns null if the user no longer matches
			// this ZOID.
			return get(ZOID, atomUri);
		} catch (IAMException ex) {
			logger.log(Level.SEVERE, null, ex);
		}
		return null;
	}

	@Override
	@AccessControlMetaData.orgadmincustom(args = 2)
	public boolean delete(long ZOID, AtomURI atomUri) throws APIException {
		try {
			User user = APIUtil.getUser(atomUri.getUniqueId());
			if (user == null) {
				throw new APIException("U101");
			}
			if (user == null || ZOID == -1 || user.getZOID() != ZOID) {
				return false;
			}
			return Util.USERAPI.deleteUser(user.getZUID());
		} catch (IAMException ex) {
			throw new APIException(ex.getErrorCodeObj().getErrorCode());
		}
	}

	@Override
	public UserEntry convertToObject(AtomURI atomUri, HttpServletRequest request) {
		// Parsing the request body is left to APIUtil.getUserEntry.
		return APIUtil.getUserEntry(request);
	}

	/**
	 * Builds the API view of a user. The unique id is the ZUID as a string, and emails without an
	 * "@" are left out. Addresses are loaded only when loadAddress is set, and the work address
	 * comes from the OrgLocation's inner Address.
	 */
	private UserEntry convertToUserEntry(User user, AtomURI atomURI, boolean loadAddress) {
		UserEntry entry = new UserEntry(user.getLoginName(), user.getUserRole(), user.isActive(), null,
				user.getFullName(), user.getDisplayName(), user.getCountry(), user.getTimezone(), user.getLanguage(),
				null, true);
		entry.getProperties().setUniqueId("" + user.getZUID());
		List<UserEmail> emails = user.getEmails();
		for (UserEmail userEmail : emails) {
			if (userEmail.getEmailId().indexOf("@") != -1) {
				UserEmailEntry emailEntry = new UserEmailEntry(userEmail.getEmailId(), userEmail.isConfirmed(), userEmail.isPrimary());
				entry.addUserEmail(emailEntry);
			}
		}

		if (loadAddress) {
			Address address = user.getAddress();
			if (address != null) {
				UserAddressEntry userAddress = new UserAddressEntry(address.getStreetAddr(), address.getCity(),
						address.getPostalCode(), address.getLanguage(), address.getState(), address.getCountry(),
						address.getPhone(), address.getTimezone(), address.getMobile(), address.getFax(),
						address.getWebsiteUrl(), address.getBlogUrl(), address.getPoBox(), address.getLinkedinUrl(),
						address.getAmazonUrl(), address.getFlickrUrl(), address.getDeliciousUrl(), address.getJobTitle());
				entry.setUserAddress(userAddress);
			}

			OrgLocation workAddress = user.getWorkAddress();
			if (workAddress != null) {
				Address addr = workAddress.getAddress();
				if (addr != null) {
					UserAddressEntry userAddress = new UserAddressEntry(addr.getStreetAddr(), addr.getCity(),
							addr.getPostalCode(), addr.getLanguage(), addr.getState(), addr.getCountry(),
							addr.getPhone(), addr.getTimezone(), addr.getMobile(), addr.getFax(),
							addr.getWebsiteUrl(), addr.getBlogUrl(), addr.getPoBox(), addr.getLinkedinUrl(),
							addr.getAmazonUrl(), addr.getFlickrUrl(), addr.getDeliciousUrl(), addr.getJobTitle());
					entry.setUserWorkAddress(userAddress);
				}
			}
		}

		// A last-modified time of -1 leaves the entry without an updated element.
		if (user.getLastModifiedTime() != -1) {
			Updated updated = new Updated(user.getLastModifiedTime() + "");
			entry.setUpdated(updated);
		}

		// Each stored property becomes a custom property, with key and value both passed through
		// String.valueOf.
		Properties properties = user.getProperties();
		if (properties != null && !properties.isEmpty()) {
			UserProperties up = entry.getProperties();
			Set<Map.Entry<Object, Object>> entrys = properties.entrySet();
			for (Map.Entry<Object, Object> e : entrys) {
				up.addCustomProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}

		// For service s, type t, version v, domain d, query type q and ZUID 42, the link is the
		// IAM URL followed by /s/t/v/d/q/42. The same URL serves as both the self and the edit
		// link.
		String selfURL = Util.getIAMURL() + "/" + atomURI.getApiService() + "/" + atomURI.getApiType() + "/" //No I18N
				+ atomURI.getApiVersion() + "/" + atomURI.getDomainName() + "/" + atomURI.getApiQueryType() //No I18N
				+ "/" + user.getZUID();

		entry.addLink(new Link("self", selfURL));
		entry.addLink(new Link("edit", selfURL));
		return entry;
	}

	@Override
	public boolean validate(Entry atom) throws com.zoho.iam.atom.APIException {
		UserEntry entry = (UserEntry) atom;
		List<UserEmailEntry> userEmails = entry.getUserEmails();
		if (userEmails != null) {
			for (UserEmailEntry userEmailEntry : userEmails) {
				if (IAMUtil.isValid(userEmailEntry.getEmailAddress()) && !IAMUtil.isValidEmailId(userEmailEntry.getEmailAddress())) {
					throw new com.zoho.iam.atom.APIException("U104",
							"Invalid email address '" + userEmailEntry.getEmailAddress() + "' found"); //No I18N
				}
			}
		}

		Login login = entry.getLogin();
		// A login name passes if it is a valid user name under the false flag or a valid email id.
		if (login != null && IAMUtil.isValid(login.getLoginName()) && !IAMUtil.isValidUserName(login.getLoginName(), false)
				&& !IAMUtil.isValidEmailId(login.getLoginName())) {
			throw new com.zoho.iam.atom.APIException("U103", "Invalid user name '" + login.getLoginName() + "' found");
		}

		UserProperties properties = entry.getProperties();
		if (properties != null) {
			// A country code must be alphabetic and at most 3 characters long, so "USA" passes
			// while "US1" and "USAA" throw API109.
			if (IAMUtil.isValid(properties.getCountry()) && (properties.getCountry().length() > 3
					|| !IAMUtil.isAlphabetsOnly(properties.getCountry()))) {
				throw new com.zoho.iam.atom.APIException("API109", "Unsupported Country code '"
						+ properties.getCountry() + "' found"); //No I18N
			}
			
			if (IAMUtil.isValid(properties.getDisplayName()) && SecurityUtil.detectXSS(properties.getDisplayName())) {
				throw new com.zoho.iam.atom.APIException("API109", "Unsupported characters found in DisplayName field");
			}
			
			if(IAMUtil.isValid(properties.getFullName()) && SecurityUtil.detectXSS(properties.getFullName())) {
				throw new com.zoho.iam.atom.APIException("API109", "Unsupported characters found in Fullname field");
			}
			
			// A language code must be alphabetic and at most 4 characters long.
			if (IAMUtil.isValid(properties.getLanguage()) && (properties.getLanguage().length() > 4
					|| !IAMUtil.isAlphabetsOnly(properties.getLanguage()))) {
				throw new com.zoho.iam.atom.APIException("API109", "Unsupported Language code '"
						+ properties.getLanguage() + "' found"); //No I18N
			}
			
			if (IAMUtil.isValid(properties.getTimezone()) && SecurityUtil.detectXSS(properties.getTimezone())) {
				throw new com.zoho.iam.atom.APIException("API109", "Unsupported characters found in Timezone field");
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked") // No I18N
	public static Address toAddress(UserAddressEntry addrEntry) {
		if (addrEntry != null) {
			Map map = new HashMap(18); // 18 attributes in the atom api UserAddressEntry class
			map.put("streetAddr", addrEntry.getStreetAddr()); //No I18N
			map.put("state", addrEntry.getState()); //No I18N
			map.put("postalCode", addrEntry.getPostalCode()); //No I18N
			map.put("phone", addrEntry.getPhone()); //No I18N
			map.put("fax", addrEntry.getFax()); //No I18N
			map.put("mobile", addrEntry.getMobile()); //No I18N
			map.put("city", addrEntry.getCity()); //No I18N
			map.put("country", addrEntry.getCountry()); //No I18N
			map.put("websiteUrl", addrEntry.getWebsiteUrl()); //No I18N
			map.put("blogUrl", addrEntry.getBlogUrl()); //No I18N
			map.put("poBox", addrEntry.getPoBox()); //No I18N
			map.put("linkedinUrl", addrEntry.getLinkedinUrl()); //No I18N
			map.put("flickrUrl", addrEntry.getFlickrUrl()); //No I18N
			map.put("deliciousUrl", addrEntry.getDeliciousUrl()); //No I18N
			// The timezone value comes from getTimeZone, and the job title uses the lowercase key
			// jobtitle.
			map.put("timezone", addrEntry.getTimeZone()); //No I18N
			map.put("language", addrEntry.getLanguage()); //No I18N
			map.put("amazonUrl", addrEntry.getAmazonUrl()); //No I18N
			map.put("jobtitle", addrEntry.getJobTitle()); //No I18N
			return new Address((Map<String, String>) map);
		}

		return null;
	}
}
