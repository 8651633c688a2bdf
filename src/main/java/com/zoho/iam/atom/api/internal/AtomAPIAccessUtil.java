/*
 * Routes every call on one shared AtomAPI dynamic proxy to a concrete AtomAPI implementation
 * picked by the query type of the AtomURI passed in the call. The private constructor reads
 * key=class-name pairs from a properties file under Main.getIAMPath() and instantiates each class
 * once into instanceMap. invoke finds the AtomURI and Entry among the arguments, looks up the
 * implementation, validates the entry, checks the current user's access and then reflectively
 * calls the same method on the implementation. getInstance gives the singleton, and getAPI lazily
 * builds the proxy that uses it as its handler.
 */
package com.zoho.iam.atom.api.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.internal.APIAccessControlUtil;
import com.adventnet.zoho.Main;
import com.zoho.iam.atom.APIException;
import com.zoho.iam.atom.AtomURI;
import com.zoho.iam.atom.Entry;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AtomAPIAccessUtil implements InvocationHandler {

    /**
     * Built on the first getAPI call and then returned to every later caller.
     */
    private static AtomAPI atomAPI = null;
    private static AtomAPIAccessUtil accessUtil = null;
    /**
     * Keys are the property names from the config file and are matched against
     * AtomURI.getApiQueryType(); each value is created once and reused for every call.
     */
    private HashMap<String, AtomAPI> instanceMap = new HashMap<>();

    public static synchronized AtomAPIAccessUtil getInstance() {
        if (accessUtil == null) {
            accessUtil = new AtomAPIAccessUtil();
        }
        return accessUtil;
    }
    private static final Logger LOGGER = Logger.getLogger(AtomAPIAccessUtil.class.getName());

    /**
     * Any failure (missing file, unknown class, class that is not an AtomAPI) becomes a
     * RuntimeException, so getInstance throws and accessUtil stays null until a later call
     * succeeds.
     */
    private AtomAPIAccessUtil() {
        FileInputStream fis = null;
        try {
            String confFile = Main.getIAMPath() + "/zoholite-atom.properties";
            fis = new FileInputStream(new File(confFile));
            Properties p = new Properties();
            p.load(fis);
            for (Object object : p.keySet()) {
                // A line such as key=com.example.Impl registers a new Impl under key; the class
                // needs an accessible no-argument constructor.
                AtomAPI newInstance = (AtomAPI) Class.forName(p.getProperty((String) object)).newInstance();
                instanceMap.put((String) object, newInstance);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw new RuntimeException("Atom API Initialization failed", ex);
            
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, null, e);
                }
            }
        }
    }

    public AtomAPI getAPI() {
        if (atomAPI == null) {
            atomAPI = (AtomAPI) Proxy.newProxyInstance(AtomAPI.class.getClassLoader(), new Class[]{AtomAPI.class}, this);
        }
        return atomAPI;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        AtomURI atomUri = null;
        Entry entry = null;
        // If several arguments share a type, the last one wins.
        for (Object object : args) {
            if (object instanceof Entry) {
                entry = (Entry) object;
            }
            if (object instanceof AtomURI) {
                atomUri = (AtomURI) object;
            }
        }
        // With no AtomURI there is nothing to choose an implementation by, so the call is rejected
        // with API102.
        if (atomUri != null) {
            try {
                AtomAPI instance = instanceMap.get(atomUri.getApiQueryType());
                if (instance == null) {
                    throw new APIException("API107");
                }
                // validate may throw its own APIException, which the catch below rethrows
                // unchanged.
                if (entry != null && !instance.validate(entry)) {
                    throw new APIException("API108");
                }
                // The implementation's public method with the same name and parameter types is
                // used for both the access check and the call; if none exists, the
                // NoSuchMethodException is rethrown as is.
                method = instance.getClass().getMethod(method.getName(), method.getParameterTypes());
                // Validation runs first, then the access check, so a call that is refused never
                // reaches the implementation.
                checkAccessControl(method, args);
                return method.invoke(instance, args);
            } catch (APIException e) {
                throw e;
            } catch (Exception e) {
                // Reflective calls wrap the implementation's exceptions, so the cause is unwrapped
                // and an APIException thrown inside the implementation reaches the caller as
                // itself.
                throw e instanceof InvocationTargetException ? e.getCause() : e;
            }
        } else {
            throw new APIException("API102");
        }
    }

/**
 * Rejects the call unless the current user belongs to an org and may access the method.
 */
    private void checkAccessControl(Method method, Object[] args) throws APIException {
        // A ZOID of -1 is treated as having no org.
        Ticket ticketUser = (Ticket) IAMUtil.getCurrentUser();
        if (ticketUser == null || ticketUser.getZOID() == -1) {
            throw new APIException("API100");
        }
        try {
            if (!APIAccessControlUtil.isAccessAllowed(method, args, ticketUser)) {
                throw new APIException("API100");
            }
        } catch (IAMException iex) {
            LOGGER.log(Level.INFO, null, iex);
            throw new APIException("API100");
        }
    }
}
