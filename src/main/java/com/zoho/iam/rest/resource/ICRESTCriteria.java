/*
 * Models a filter condition tree. Each node compares one resource attribute with a value using a
 * comparator, optionally after reducing a timestamp to a time period, and holds AND and OR child
 * nodes. Nodes come from enum attributes (the resource is the enum's simple class name), from
 * strings, or from a compact JSON form with keys r, a, c, v, s, tp, ands and ors. toJSONObject
 * writes those same keys, so the copy constructor goes through JSON. toString renders the tree as
 * a parenthesised expression, and recursive helpers walk the children to gather or check resource
 * names.
 */
package com.zoho.iam.rest.resource;

import com.zoho.iam.rest.util.ICRESTUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICRESTCriteria {

	private static final Logger LOGGER = Logger.getLogger(ICRESTCriteria.class.getName());
	
	private String resource;
	private String attr;
	private Comparator comparator;
	private Object value;
	
	public static enum Comparator {
		EQUALS,
		NOT_EQUALS,
		STARTS_WITH,
		ENDS_WITH,
		CONTAINS,
		NOT_CONTAINS,
		GREATER_THAN,
		LESS_THAN,
		GREATER_EQUALS,
		LESS_EQUALS,
		NOT_IN,
		IN,
		LIKE,
		NOT_LIKE,
		BETWEEN,
		NOT_BETWEEN;
		
		/**
		 * IN, NOT_IN, BETWEEN and NOT_BETWEEN hold several values, so getValueToQuery and
		 * getValueToTransfer switch to array handling for them.
		 */
		public boolean isMultiValue() {
			return this == IN || this == NOT_IN 
			|| this == BETWEEN || this == NOT_BETWEEN;
		}
	}

	public static enum TimePeriod {

		/**
		 * TIME has no function name, so getMysqlFunc returns null for it alone.
		 */
		HOUR("HOUR"), DAY("DAY"), MONTH("MONTH"), YEAR("YEAR"), DATE("DATE"), TIME(null);

		private String mysqlFunc = null;

		private TimePeriod(String func) {
			mysqlFunc = func;
		}

		/**
		 * Reads the field in the default time zone. MONTH adds one to Calendar's zero-based month,
		 * so a January timestamp yields 1. DATE yields a yyyy-MM-dd string, and TIME returns the
		 * millis unchanged.
		 */
		public Object getActualValue(long timeInMillis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			switch (this) {
				case HOUR:
					return cal.get(Calendar.HOUR_OF_DAY);

				case DAY:
					return cal.get(Calendar.DAY_OF_MONTH);

				case MONTH:
					return cal.get(Calendar.MONTH) + 1;

				case YEAR:
					return cal.get(Calendar.YEAR);

				case DATE:
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					return format.format(cal.getTime());

				case TIME:
					return timeInMillis;

				default:
					return timeInMillis;

			}
		}

		public String getMysqlFunc() {
			return mysqlFunc;
		}
	}
	
	private boolean caseSensitive = false;
	
	/**
	 * Created lazily by and/or and null until the first child is added, so callers check
	 * hasAND/hasOR before iterating getANDs/getORs.
	 */
	private List<ICRESTCriteria> ands;
	private List<ICRESTCriteria> ors;

	/**
	 * Null means a plain comparison. Otherwise toString wraps the attribute in the period name and
	 * converts the value through getTimePeriodValueToQuery.
	 */
	private TimePeriod timePeriod = null;
	
	/**
	 * Rejects a null or empty resource or attr, and a null comparator, with NullPointerException;
	 * value may be null.
	 */
	public ICRESTCriteria(String resource, String attr, Comparator comparator, Object value, boolean caseSenitive) {
		if(resource == null || resource.isEmpty() || attr == null || attr.isEmpty() || comparator == null) {
			throw new NullPointerException("resource and attr and comparator should not be NULL or Empty");
		}
		
		this.resource = resource;
		this.attr = attr;
		this.comparator = comparator;
		this.value = value;
		this.caseSensitive = caseSenitive;
	}
	
	/**
	 * The resource is the declaring enum's simple name and attr is the constant's name, so
	 * constant NAME in enum User gives User.NAME.
	 */
	public ICRESTCriteria(Enum attr, Comparator comparator, Object value, boolean caseSenitive) {
		this(getResource(attr),attr.name(),comparator,value,caseSenitive);
	}
	
	public ICRESTCriteria(Enum attr, Comparator comparator, Object value) {
		this(attr, comparator, value, false);
	}
	
	public ICRESTCriteria(Enum attr, Object value) {
		this(attr, Comparator.EQUALS, value);
	}
	
	/**
	 * Values go to ICRESTUtil.concat with a "," separator and are stored as the single result. A
	 * single non-array value resolves to the three-argument overload instead.
	 */
	public ICRESTCriteria(Enum attr, Comparator comparator, Object... value) {
		this(attr, comparator, ICRESTUtil.concat(",", value));
	}
	
	/**
	 * The period is set after delegation, so the constructor chain's null and empty checks still
	 * apply.
	 */
	public ICRESTCriteria(Enum attr, TimePeriod timePeriod, Comparator comparator, Object value) {
		this(attr, comparator, value);
		this.timePeriod = timePeriod;
	}
	
	public ICRESTCriteria(String source) throws JSONException {
		this(new JSONObject(source));
	}
	
	/**
	 * A missing "v" gives null and "s" defaults to false. "tp" is upper-cased before valueOf, so
	 * "day" works, while an unknown comparator or period throws IllegalArgumentException. Each
	 * "ands"/"ors" element is a JSON string that is parsed recursively.
	 */
	public ICRESTCriteria(JSONObject json) throws JSONException {
		this.resource = json.getString("r");
		this.attr = json.getString("a");
		this.value = json.optString("v",null);
		this.caseSensitive = json.optBoolean("s", false);
		this.comparator = Comparator.valueOf(json.getString("c"));
		if(json.has("tp")) {
			this.timePeriod = TimePeriod.valueOf(json.getString("tp").toUpperCase());
		}
		
		if(json.has("ands")) {
			JSONArray array = json.getJSONArray("ands");
			int len = array.length();
			for(int i=0; i<len; i++) {
				this.and(new ICRESTCriteria(array.getString(i)));
			}
		}
		
		if(json.has("ors")) {
			JSONArray array = json.getJSONArray("ors");
			int len = array.length();
			for(int i=0; i<len; i++) {
				this.or(new ICRESTCriteria(array.getString(i)));
			}
		}
	}
	
	/**
	 * The copy is rebuilt from JSON, so its value comes back as a String (time-period Calendars as
	 * millis, multi-values as the concatenated form), and children are copied deeply.
	 */
	public ICRESTCriteria(ICRESTCriteria c) throws JSONException {
		this(c.toJSONObject());
	}
	
	public String getAttr() {
		return attr;
	}
	
	public ICRESTCriteria setAttr(String attr) {
		this.attr = attr;
		return this;
	}

	public boolean isCaseSenitive() {
		return caseSensitive;
	}
	
	public ICRESTCriteria setCaseSenitive(boolean caseSenitive) {
		this.caseSensitive = caseSenitive;
		return this;
	}
	
	public Comparator getComparator() {
		return comparator;
	}
	
	public ICRESTCriteria setComparator(Comparator comparator) {
		this.comparator = comparator;
		return this;
	}
	
	public String getResource() {
		return resource;
	}
	
	public ICRESTCriteria setResource(String resource) {
		this.resource = resource;
		return this;
	}

	public Object getValue() {
		return value;
	}
	
	public ICRESTCriteria setValue(Object value) {
		this.value = value;
		return this;
	}

	public boolean isTimePeriod() {
		return timePeriod != null;
	}

	public void setTimePeriod(TimePeriod tp) {
		timePeriod = tp;
	}

	public TimePeriod getTimePeriod() {
		return timePeriod;
	}

	public ICRESTCriteria and(Enum attr, Object value) {
		return and(attr,Comparator.EQUALS,value);
	}
	
	public ICRESTCriteria and(Enum attr, Comparator comparator, Object value) {
		return and(attr,comparator, value, false);
	}

	public ICRESTCriteria and(Enum attr, Comparator comparator, Object value, boolean caseSenitive) {
		return and(new ICRESTCriteria(attr, comparator, value, caseSenitive));
	}

	public ICRESTCriteria and(Enum attr, ICRESTCriteria.TimePeriod tp, Comparator comparator, Object value) {
		return and(new ICRESTCriteria(attr, tp, comparator, value));
	}

	public ICRESTCriteria or(Enum attr, Object value) {
		return or(attr,Comparator.EQUALS, value);
	}
	
	public ICRESTCriteria or(Enum attr, Comparator comparator, Object value) {
		return or(attr, comparator, value, false);
	}
	
	public ICRESTCriteria or(Enum attr, Comparator comparator, Object value, boolean caseSenitive) {
		return or(new ICRESTCriteria(attr, comparator, value, caseSenitive));
	}

	public ICRESTCriteria or(Enum attr, ICRESTCriteria.TimePeriod tp, Comparator comparator, Object value) {
		return or(new ICRESTCriteria(attr, tp, comparator, value));
	}
	
	/**
	 * Appends the child as given, with no duplicate check, and returns this for chaining.
	 */
	public ICRESTCriteria and(ICRESTCriteria c) {
		if(ands == null) {
			ands = new ArrayList<>();
		}
		ands.add(c);
		return this;
	}
	
	public ICRESTCriteria or(ICRESTCriteria c) {
		if(ors == null) {
			ors = new ArrayList<>();
		}
		ors.add(c);
		return this;
	}
	
	public boolean hasAND() {
		return (ands != null && !ands.isEmpty());
	}
	
	public boolean hasOR() {
		return (ors != null && !ors.isEmpty());
	}
	
	/**
	 * Returns the internal list itself, or null if no AND child was ever added.
	 */
	public List<ICRESTCriteria> getANDs() {
		return ands;
	}
	
	public List<ICRESTCriteria> getORs() {
		return ors;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		if (isTimePeriod()) {
			sb.append(timePeriod).append("(").append(resource).append('.').append(attr).append(")").append(' ').append(comparator).append(' ').append(getTimePeriodValueToQuery());
		} else {
			sb.append(resource).append('.').append(attr).append(' ').append(comparator).append(' ').append(value);
		}
		sb.append(')');
		
		if(hasAND()) {
			sb.insert(0, '(');
			for(ICRESTCriteria c : ands) {
				sb.append(" AND ");
				sb.append(c);
			}
			sb.append(')');
		}
		
		if(hasOR()) {
			sb.insert(0, '(');
			for(ICRESTCriteria c : ors) {
				sb.append(" OR ");
				sb.append(c);
			}
			sb.append(')');
		}
		
		return sb.toString();
	}

	/**
	 * For multi-value comparators, the array from getValueToQuery is joined with ",". A lone
	 * Calendar under a time period becomes epoch millis, and any other value is returned as
	 * stored.
	 */
	public Object getValueToTransfer() {
		return comparator.isMultiValue() ?
			ICRESTUtil.concat(",", (Object[]) getValueToQuery())
			: ( isTimePeriod() && value instanceof Calendar) ?
				((Calendar) value).getTimeInMillis()
				: value;
	}

	public Object getValueToQuery() {
		return comparator.isMultiValue() ?
			getValueAsArray()
			: ( isTimePeriod() && value instanceof Calendar) ?
				((Calendar) value).getTimeInMillis()
				: value;
	}
	
	/**
	 * Check order matters: Calendar[] is converted to millis only when a time period is set,
	 * Object[] is returned as the same array and Collections are copied to an array. Strings split
	 * on commas, so "a,b" gives ["a","b"]. Requires a non-null value.
	 */
	public Object[] getValueAsArray() {
		if(isTimePeriod() && value instanceof Calendar[]) {
			return ICRESTUtil.calendarToTimeMills((Calendar[])value);
		}
		
		if(value instanceof Object[]) {
			return (Object[])value;
		}else if(value instanceof Collection) {
			return ((Collection)value).toArray();
		}else if(value instanceof String) {
			return ((String)value).split(",");
		} else {
			return value.toString().split(",");
		}
	}
	
	/**
	 * Collects distinct names depth-first: this node first, then ANDs, then ORs.
	 */
	public List<String> getAllResourceNames() {
		return addResourceNames(new ArrayList<>());
	}
	
	private List<String> addResourceNames(List<String> resourceNames) {
		addInList(resourceNames,getResource());
		
		if(hasAND()) {
			for(ICRESTCriteria c : ands) {
				c.addResourceNames(resourceNames);
			}
		}
		
		if(hasOR()) {
			for(ICRESTCriteria c : ors) {
				c.addResourceNames(resourceNames);
			}
		}
		// Null instead of an empty list, which happens only when every node's resource is null.
		return resourceNames.isEmpty() ? null : resourceNames;
	}
	
	private void addInList(List<String> list, String o) {
		if(o != null && !list.contains(o)) {
			list.add(o);
		}
	}
	
	/**
	 * Children are stored as JSON strings, not nested objects, matching the getString parsing in
	 * the JSON constructor. A null value omits "v". A JSONException is logged and yields null.
	 */
	public JSONObject toJSONObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("r", resource)
				.put("a", attr)
				.put("c",comparator.name())
				.put("v", getValueToTransfer())
				.put("s", caseSensitive);
			if(isTimePeriod()) {
				json.put("tp",timePeriod.name());
			}

			if(hasAND()) {
				JSONArray array = new JSONArray();
				for(ICRESTCriteria c : ands) {
					array.put(c.toJSON());
				}
				json.put("ands",array);
			}
			
			if(hasOR()) {
				JSONArray array = new JSONArray();
				for(ICRESTCriteria c : ors) {
					array.put(c.toJSON());
				}
				json.put("ors",array);
			}
			return json;
		} catch (JSONException ex) {
			LOGGER.log(Level.WARNING,null,ex);
		}
		return null;
	}
	
	public String toJSON() {
		return toJSONObject().toString();
	}

	private static String getResource(Enum e) {
		return e.getDeclaringClass().getSimpleName();
	}
	
	/**
	 * Each element is parsed as a long via String.valueOf, so it must be millis or a numeric
	 * string, or NumberFormatException follows. The parsed millis are then reduced by
	 * getActualValue, e.g. DAY yields the day of month.
	 */
	public Object getTimePeriodValueToQuery() {
		Object val = getValueToQuery();
		if (isTimePeriod()) {
			if (val instanceof Object[]) {
				Object[] arrayVal = (Object[]) val;
				Object[] newVal = new Object[arrayVal.length];
				for (int i = 0; i < arrayVal.length; i++) {
					newVal[i] = timePeriod.getActualValue(Long.parseLong(String.valueOf(arrayVal[i])));
				}
				return newVal;
			} else {
				return timePeriod.getActualValue(Long.parseLong(String.valueOf(val)));
			}
		}
		return val;
	}

	/**
	 * Returns true as soon as any node's resource differs ignoring case, checking this node, then
	 * ANDs, then ORs. resourceType must be non-null.
	 */
	public boolean hasCriteriaOtherThan(String resourceType) {
		if(!resourceType.equalsIgnoreCase(getResource())){
			return true;
		}

		if(hasAND()) {
			for(ICRESTCriteria c : ands) {
				if(c.hasCriteriaOtherThan(resourceType)){
					return true;
				}
			}
		}

		if(hasOR()) {
			for(ICRESTCriteria c : ors) {
				if(c.hasCriteriaOtherThan(resourceType)){
					return true;
				}
			}
		}
		return false;
	}
	
}
