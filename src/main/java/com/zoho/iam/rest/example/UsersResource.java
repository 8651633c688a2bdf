/*
 * Serves the example users collection from an in-memory map keyed by numeric id, with ids taken
 * from a counter that starts at 1. fetchAll keeps users whose name matches filter_name exactly,
 * then page sorts and slices the result. Responses are copies of the stored JSON, while update
 * changes the stored object in place.
 */
package com.zoho.iam.rest.example;

import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Example resource handler for /users: users kept in memory, sorted by id.
 */
public class UsersResource extends ICRESTResourceHandler {

	/**
	 * The skip-list map keeps ids in ascending order, so unsorted listings come out in id order.
	 */
	protected final Map<Long, JSONObject> users = new ConcurrentSkipListMap<>();
	private final AtomicLong nextId = new AtomicLong(1);

	@Override
	public ResourceObject fetch(ICRESTUri restUri, String id) {
		JSONObject user = users.get(toId(id));
		// The result is a copy, so changes made by the caller do not reach the stored user.
		return user != null ? new DefaultResourceObject(new JSONObject(user.toMap())) : null;
	}

	// Pages by the start index and page size that the framework sets; sort and filter_name apply first
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restUri) {
		List<JSONObject> list = new ArrayList<>();
		String name = restUri.filter("filter_name");
		for (JSONObject user : users.values()) {
			if (name == null || name.equals(user.optString("name"))) {
				list.add(user);
			}
		}
		return page(restUri, list);
	}

	protected List<ResourceObject> page(ICRESTUri restUri, List<JSONObject> list) {
		if (restUri.getSortBy() != null) {
			// Values compare as strings, so "10" sorts before "9". A missing field reads as "" and
			// sorts first when ascending.
			Comparator<JSONObject> c = Comparator.comparing(u -> u.optString(restUri.getSortBy()));
			list.sort(restUri.isAsc() ? c : c.reversed());
		}
		List<ResourceObject> page = new ArrayList<>();
		// startIndex is 1-based: with 25 users, start 11 and 10 per page give indices 10 to 19. A
		// start of 0 or below begins at index 0.
		int from = Math.max(restUri.getStartIndex() - 1, 0);
		for (int i = from; i < list.size() && page.size() < restUri.getPerPage(); i++) {
			page.add(new DefaultResourceObject(new JSONObject(list.get(i).toMap())));
		}
		return page;
	}

	@Override
	public long count(ICRESTUri restUri) {
		// Counts every stored user, without applying filter_name.
		return users.size();
	}

	@Override
	public WriteResourceObject create(ICRESTUri restUri, ResourceObject payload) {
		// getAndIncrement gives concurrent creates distinct ids.
		long id = nextId.getAndIncrement();
		JSONObject user = new JSONObject().put("user_id", id)
				.put("name", payload.get("name")).put("email", payload.get("email"));
		users.put(id, user);
		return new WriteResourceObject(restUri, id).setResourceObject(new DefaultResourceObject(new JSONObject(user.toMap())));
	}

	@Override
	public WriteResourceObject update(ICRESTUri restUri, String id, ResourceObject payload) {
		JSONObject user = users.get(toId(id));
		if (user == null) {
			return null;
		}
		// Only name and email are copied, and only when the payload has them. Any other key is
		// ignored.
		for (String key : new String[] {"name", "email"}) {
			if (payload.has(key)) {
				user.put(key, payload.get(key));
			}
		}
		return new WriteResourceObject(restUri, id).setResourceObject(new DefaultResourceObject(new JSONObject(user.toMap())));
	}

	@Override
	public boolean delete(ICRESTUri restUri, String id) {
		return users.remove(toId(id)) != null;
	}

	/**
	 * A null or non-numeric id maps to -1, which matches no id issued by nextId, so the lookup
	 * misses.
	 */
	protected static long toId(String id) {
		try {
			return Long.parseLong(id);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
