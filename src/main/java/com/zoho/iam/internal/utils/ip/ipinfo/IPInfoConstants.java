/*
 * Defines the query-string tokens and two lookup enums for IP info data. IPInfoOptionalQueryParam
 * tells whether a parameter name is one of a fixed set of optional names. IPInfoKey links each
 * upper-case data key to an IPInfo.Builder setter and to an IPInfo getter. A caller resolves a key
 * with getIPInfoKey, fills a builder through apply, and later writes a built IPInfo back out with
 * applyToJSONObject, using the same key strings both ways.
 */
package com.zoho.iam.internal.utils.ip.ipinfo;

import com.zoho.iam.utils.ZAUtilsException;

import java.util.function.BiConsumer;

import org.json.JSONObject;

public class IPInfoConstants {
    private IPInfoConstants() {
    }

    /**
     * Separator and parameter-name tokens for building a query string; DEFAULT_TYPE_QP_VALUE is
     * the value that goes with TYPE_QP.
     */
    public static final String AMPS = "&".intern(); // No I18N
    public static final String EQUAL = "=".intern(); // No I18N
    public static final String QUERY = "?".intern(); // No I18N
    public static final String INCLUDE_IP_QP = "includeip".intern(); // No I18N
    public static final String IP_QP = "ip".intern(); // No I18N
    public static final String SERVICE_NAME_QP = "service_name".intern(); // No I18N
    public static final String TYPE_QP = "type".intern(); // No I18N
    public static final String DEFAULT_TYPE_QP_VALUE = "json".intern(); // No I18N

    public enum IPInfoOptionalQueryParam { //No I18N
        CALLBACK_QP("callback"), //No I18N
        DB_VERSION_QP("dbversion"), //No I18N
        PHONE_CODE_QP("phonecode"), //No I18N
        PHONE_NUMBER_QP("phonenumber"), //No I18N
        SALESREGION_QP("SALESREGION"), //No I18N
        VC_QP("vc"); //No I18N

        private final String qpName;

        IPInfoOptionalQueryParam(String qpName) {
            this.qpName = qpName;
        }

        public String getQPName() {
            return this.qpName;
        }

        /**
         * Compares qp with each qpName ignoring case, so "salesregion" matches SALESREGION_QP; a
         * null qp never matches and yields false.
         */
        public static boolean isIntrinsic(String qp) {
            for (IPInfoOptionalQueryParam optionalQueryParam : IPInfoOptionalQueryParam.values()) {
                if (optionalQueryParam.getQPName().equalsIgnoreCase(qp)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns Object so that getters of any return type, whether String, int, double or boolean,
     * fit as method references, with primitives boxed.
     */
    @FunctionalInterface
    private interface FieldExtractor<T> {
        Object extractFieldValue(T object);
    }

    /**
     * The wire key can differ from the constant name, as in DB_VERSION with "DBVERSION" or
     * TIME_ZONE with "TIMEZONE", so lookups must go through getKey and not name().
     */
    public enum IPInfoKey { // No I18N
        CITY("CITY", IPInfo.Builder::city, IPInfo::getCity), // No I18N
        COMPANY_NAME("COMPANY_NAME", IPInfo.Builder::companyName, IPInfo::getCompanyName), // No I18N
        COUNTRY_CODE("COUNTRY_CODE", IPInfo.Builder::countryCode, IPInfo::getCountryCode), // No I18N
        COUNTRY_NAME("COUNTRY_NAME", IPInfo.Builder::countryName, IPInfo::getCountryName), // No I18N
        DOMAIN_NAME("DOMAIN_NAME", IPInfo.Builder::domainName, IPInfo::getDomainName), // No I18N
        /**
         * Integer.parseInt throws NumberFormatException for null or non-numeric text such as "v2",
         * so a bad DBVERSION value fails inside apply.
         */
        DB_VERSION("DBVERSION", (builder, dbVersion) -> builder.dbVersion(Integer.parseInt(dbVersion)), IPInfo::getDBVersion), // No I18N
        IP_ADDR("IP_ADDRESS", IPInfo.Builder::ipAddr, IPInfo::getIPAddress), // No I18N
        ISP_NAME("ISP_NAME", IPInfo.Builder::ispName, IPInfo::getISPName), // No I18N
        /**
         * Boolean.parseBoolean never throws: it gives true only for "true" in any case, and false
         * for null or any other text.
         */
        IS_COOKIE_BANNER_COUNTRY("IS_COOKIE_BANNER_COUNTRY", (builder, isCookieBanner) -> builder.isCookieBannerCountry(Boolean.parseBoolean(isCookieBanner)), IPInfo::isCookieBannerCountry), // No I18N
        /**
         * Double.parseDouble throws NumberFormatException on malformed text and
         * NullPointerException on null; LONGITUDE below behaves the same way.
         */
        LATITUDE("LATITUDE", (builder, latitude) -> builder.latitude(Double.parseDouble(latitude)), IPInfo::getLatitude), // No I18N
        LONGITUDE("LONGITUDE", (builder, longitude) -> builder.longitude(Double.parseDouble(longitude)), IPInfo::getLongitude), // No I18N
        NET_SPEED("NETSPEED", IPInfo.Builder::netSpeed, IPInfo::getNetSpeed), // No I18N
        OLSON_TIME_ZONE("OLSON_TIME_ZONE", IPInfo.Builder::olsonTimeZone, IPInfo::getOlsonTimeZone), // No I18N
        ORG("ORGANIZATION", IPInfo.Builder::org, IPInfo::getOrganization), // No I18N
        PROXY_DESC("PROXY_DESCRIPTION", IPInfo.Builder::proxyDesc, IPInfo::getProxyDesc), // No I18N
        PROXY_TYPE("PROXY_TYPE", IPInfo.Builder::proxyType, IPInfo::getProxyType), // No I18N
        REGION("REGION", IPInfo.Builder::region, IPInfo::getRegion), // No I18N
        REGION_CODE("REGION_CODE", IPInfo.Builder::regionCode, IPInfo::getRegionCode), // No I18N
        SALES_REGION("SALES_REGION", IPInfo.Builder::salesRegion, IPInfo::getSalesRegion), // No I18N
        USAGE_TYPE("USAGE_TYPE", IPInfo.Builder::usageType, IPInfo::getUsageType), // No I18N
        TIME_ZONE("TIMEZONE", IPInfo.Builder::timeZone, IPInfo::getTimeZone), // No I18N
        ZIP_CODE("ZIPCODE", IPInfo.Builder::zipCode, IPInfo::getZipCode), // No I18N
        ; // No I18N

        private final String key;
        private final BiConsumer<IPInfo.Builder, String> biConsumer;
        private final FieldExtractor<IPInfo> fieldExtractor;

        IPInfoKey(String key, BiConsumer<IPInfo.Builder, String> biConsumer, FieldExtractor<IPInfo> fieldExtractor) {
            this.key = key;
            this.biConsumer = biConsumer;
            this.fieldExtractor = fieldExtractor;
        }

        public String getKey() {
            return this.key;
        }

        /**
         * Only the builder is checked. The raw value reaches the setter unchanged, so a parse
         * failure escapes as an unchecked exception and not as ZAUtilsException.
         */
        public void apply(IPInfo.Builder builder, String value) throws ZAUtilsException { // No I18N
            if (builder == null) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "builder"); // No I18N
            }
            this.biConsumer.accept(builder, value);
        }

        /**
         * putOpt writes nothing when the extracted value is null, so unset string fields leave no
         * key. Primitive fields are boxed and always written, for example "LATITUDE" with 0.0.
         */
        public void applyToJSONObject(IPInfo ipInfo, JSONObject json) throws ZAUtilsException { //No I18N
            if (ipInfo == null) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "ipInfo"); // No I18N
            }
            if (json == null) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "json"); // No I18N
            }
            json.putOpt(this.key, this.fieldExtractor.extractFieldValue(ipInfo));
        }

        /**
         * Linear search ignoring case, for example "zipcode" resolves to ZIP_CODE. An unknown or
         * null key returns null, which the caller must check before calling apply.
         */
        public static IPInfoKey getIPInfoKey(String key) {
            for (IPInfoKey ipInfoKey : IPInfoKey.values()) {
                if (ipInfoKey.getKey().equalsIgnoreCase(key)) {
                    return ipInfoKey;
                }
            }
            return null;
        }
    }
}
