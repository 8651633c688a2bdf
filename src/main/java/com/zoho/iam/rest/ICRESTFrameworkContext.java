/*
 * Builds and holds one named REST context from YAML: registered base URIs with their MetaRegister
 * metadata, prefix URIs, compiled routes, the handler instance and the custom configuration.
 * loadICRESTContextMeta is the entry point. A root file either lists further files under "files",
 * loaded recursively relative to its directory, or declares a base_uri itself. Handler, routes and
 * custom config come only from the root file, while every base_uri file adds a MetaRegister and
 * feeds its resource metadata to the resolver; the getters then serve this state.
 */
package com.zoho.iam.rest;

import com.zoho.iam.rest.config.ICRESTCustomConfiguration;
import com.zoho.iam.rest.config.ICRESTCustomConfigurationViaFile;
import com.zoho.iam.rest.metadata.ICRESTMetaDataResolver;
import com.zoho.iam.rest.util.ICRESTUtil;

import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.yaml.snakeyaml.Yaml;

public class ICRESTFrameworkContext {

	private static final Logger LOGGER = Logger.getLogger(ICRESTFrameworkContext.class.getName());
	
	private String context = null;

	/**
	 * Keyed by base_uri exactly as written in YAML; loading throws on a second file with the same
	 * key.
	 */
	private Map<String, MetaRegister> register = new HashMap<>();
	private List<String> prefixUriList =  new ArrayList<>();
	/**
	 * This context's list, filled by the first call to getUriAPIList.
	 */
	private List<String> uriAPIList =  null;
	private ICRESTHandler iCrestHandler;

	/**
	 * Pattern does not override equals, so routes are never merged by key and each configured
	 * route keeps its own entry.
	 */
	private final Map<Pattern, ICRESTRoute> routesMap = new HashMap<>();
	private ICRESTCustomConfiguration customConfiguration;

	private ICRESTMetaDataResolver metaDataResolver = new ICRESTMetaDataResolver();

	ICRESTFrameworkContext(String context) {
		this.context = context;
	}

	public String getContext() {
		return this.context;
	}

	public MetaRegister getRegisterMetaData(String baseURI) {
		return register.get(baseURI);
	}

	/**
	 * Returns a new list on each call, adding a missing leading or trailing slash; for example,
	 * accounts becomes /accounts/. Order follows HashMap iteration, not load order.
	 */
	public List<String> getBaseURIList() {

		final List<String> normalizedList = new ArrayList<>(register.size());

		for (String baseUri : register.keySet()){

			if (!baseUri.startsWith("/")) {
				baseUri = "/" + baseUri;
			}

			if (!baseUri.endsWith("/")) {
				baseUri = baseUri + "/";
			}

			normalizedList.add(baseUri);
		}

		return normalizedList;
	}

	/**
	 * Same slash normalization as getBaseURIList, but in load order and keeping duplicates.
	 */
	public List<String> getPrefixUriList() {

		final List<String> normalizedList = new ArrayList<>(prefixUriList.size());

		for (String prefixUri : prefixUriList){

			if (!prefixUri.startsWith("/")) {
				prefixUri = "/" + prefixUri;
			}

			if (!prefixUri.endsWith("/")) {
				prefixUri = prefixUri + "/";
			}

			normalizedList.add(prefixUri);
		}

		return normalizedList;
	}
	
	/**
	 * After the first call the cached list is returned as is, even if more base URIs are
	 * registered later. Each entry is slash, base URI, slash, version; for example, accounts with
	 * v1 gives /accounts/v1. The MetaRegister is fetched from this context's map.
	 */
	public synchronized List<String> getUriAPIList() {
		if(this.uriAPIList != null) {
			return this.uriAPIList;
		}
		this.uriAPIList = new ArrayList<>(register.size());
		Set<String> baseURIs = register.keySet();
		String baseURI = null;
		MetaRegister.ICRESTversion ver = null;
		for(Iterator<String> baseURIItr=baseURIs.iterator(); baseURIItr.hasNext();){
			baseURI = baseURIItr.next();
			MetaRegister mr = getRegisterMetaData(baseURI);
			for(Iterator<MetaRegister.ICRESTversion> versionItr=mr.getVersions().iterator(); versionItr.hasNext();){
				ver = versionItr.next();
				String uriAPI = "/"+baseURI+"/"+ver.getVersion();
				uriAPIList.add(uriAPI);
			}
		}
		return uriAPIList;
	}

	public ICRESTHandler getICRESTHandler(){
		return iCrestHandler;
	}

	public Map<Pattern, ICRESTRoute> getRoutesMap() {
		return routesMap;
	}

	public ICRESTCustomConfiguration getCustomConfiguration(){
		return this.customConfiguration;
	}

	public ICRESTMetaDataResolver getMetaDataResolver() {
		return this.metaDataResolver;
	}

	public void loadICRESTContextMeta(String ymlFilePath, boolean isRootFile){
		LOGGER.info("@@@@@@ Gonna initialize iCREST 2.0 API conf file @@@@@@");

		Map<String, Object> configMap = null;
		FileInputStream fis = null;

		// Open and parse failures are logged and thrown with their cause; an empty file leaves
		// configMap null and the check below throws.
		try {
			fis = new FileInputStream(ymlFilePath);
			Yaml yaml = new Yaml();
			configMap = (Map<String, Object>)yaml.load(fis);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			throw new RuntimeException("`Yaml file` " + ymlFilePath + " can't be loaded", ex);
		} finally {
			ICRESTUtil.safeClose(fis);
		}

		if (null == configMap || configMap.isEmpty()){
			throw new RuntimeException("`Yaml file` loaded cannot be null or empty");
		}

		else if (configMap.containsKey("files")){

			initICRESTHandlers(configMap);
			initRoutes(configMap);
			initICRESTCustomConfig(configMap);

			// Keeps everything up to and including the last slash, e.g. /conf/icrest.yml gives
			// /conf/, so listed files resolve beside the index file; with no slash the index is -1
			// and the prefix is empty.
			String serverHome = ymlFilePath.substring(0,ymlFilePath.lastIndexOf("/") + 1);

			List<String> filePathList = (List<String>)configMap.get("files");

			for (String filePath : filePathList){
				loadICRESTContextMeta(serverHome + filePath, false);
			}
		}

		else if (!configMap.containsKey("base_uri")){
			throw new RuntimeException("`base_uri` is not configured");
		}

		else {

			// A root file may declare base_uri itself; it then also initializes handler, routes
			// and custom config, which non-root files skip.
			if (isRootFile){
				initICRESTHandlers(configMap);
				initRoutes(configMap);
				initICRESTCustomConfig(configMap);
			}

			String baseURI = (String)configMap.get("base_uri");
			LOGGER.log(Level.INFO, "For the base URI {0} ::: Config Map loaded : {1}", new Object[]{baseURI, configMap});

			if (register.containsKey(baseURI)) {
				throw new RuntimeException("`base_uri` " + baseURI + " already configured");
			}

			MetaRegister mr = new MetaRegister(configMap);

			String prefixUri = mr.getPrefixURI();
			if (prefixUri != null){
				prefixUriList.add(prefixUri);
			}

			register.put(baseURI, mr);

			metaDataResolver.init(mr.getBaseURI(), mr.getResourceMetaDataMap());
		}
	}

	/**
	 * Loads the class named by icrest_handlers_api with the thread's context class loader. A
	 * missing class, or one that can't be instantiated, throws.
	 */
	private void initICRESTHandlers(Map<String, Object> configMap){

		if (!configMap.containsKey("icrest_handlers_api")){
			throw new RuntimeException("`icrest_handlers_api` is not configured");
		}

		String handlerClassName = (String)configMap.get("icrest_handlers_api");
		
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			iCrestHandler = (ICRESTHandler) classLoader.loadClass(handlerClassName).newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			LOGGER.log(Level.WARNING, "Exception while loading the icrest handler api class", e);
			throw new RuntimeException("The configured `icrest_handlers_api` can't be instantiated", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("The configured `icrest_handlers_api` doesn't exist");
		}
	}

	/**
	 * A missing routes key is allowed and adds nothing; each route's regex is compiled once, here.
	 */
	private void initRoutes(Map<String, Object> configMap) {
		
		if(configMap.containsKey("routes")){
			
			List<Map<String, Object>> routes = (List<Map<String, Object>>)configMap.get("routes");
			
			for (Map<String, Object> route : routes){
				
				ICRESTRoute routeObj = new ICRESTRoute(route);
				
				Pattern pattern = routeObj.getPublicPathPattern();

				LOGGER.info("@@@@@@ Routers initialized : " + routeObj.getRouteName() + "@@@@@@");

				routesMap.put(pattern, routeObj);
			}
		}
	}

	/**
	 * icrest_custom_config_properties_path wins when present. Otherwise the class named by
	 * icrest_custom_config_class, or ICRESTCustomConfiguration itself by default, is built through
	 * its no-argument constructor. Once set, a later call without a properties path keeps the
	 * existing instance.
	 */
	private void initICRESTCustomConfig(Map<String, Object> configMap){

		if (configMap.containsKey("icrest_custom_config_properties_path")){
			customConfiguration = new ICRESTCustomConfigurationViaFile(
				(String)configMap.get("icrest_custom_config_properties_path"));
		}

		if (customConfiguration == null) {

			String customConfigClassName = "com.zoho.iam.rest.config.ICRESTCustomConfiguration";

			if (configMap.containsKey("icrest_custom_config_class")){
				customConfigClassName = (String)configMap.get("icrest_custom_config_class");
			}
			
			try {
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				customConfiguration = (ICRESTCustomConfiguration) classLoader.loadClass(customConfigClassName).getDeclaredConstructor().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				LOGGER.log(Level.WARNING, "Exception while loading the icrest framework configuration class", e);
				throw new RuntimeException("The configured `icrest_custom_config_class` can't be instantiated", e);
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				// A missing class or missing no-argument constructor stops loading, while an
				// exception thrown by the constructor is rethrown wrapped.
				throw new RuntimeException("The configured `icrest_framework_config` doesn't exist");
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
