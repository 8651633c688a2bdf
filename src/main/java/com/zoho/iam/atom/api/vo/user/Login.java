/*
 * Maps a user's login to and from a zb:login XML element: its name, numeric role, enabled flag,
 * password, the password's hash algorithm and a one-time flag. appendNode always writes role,
 * enabled and onetime-password, and writes the string fields only when they are non-null. initNode
 * parses an element back and falls back to defaults for missing or malformed values. Only initNode
 * sets the hash algorithm, so an object built with a constructor never emits it.
 */
package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The login of a user: login name, role, whether it is enabled, and a password to set.
 */
public class Login implements Atom
{
    public static final String TAGNAME = "login";
    private static final String LOGINNAME_ATTRIBUTE = "loginname";
    private static final String ROLE_ATTRIBUTE = "role";
    private static final String ENABLED_ATTRIBUTE = "enabled";
    private static final String PASSWORD_ATTRIBUTE = "password";
    private static final String HASH_ALGORITHM_ATTRIBUTE = "password-hash-algorithm";
    private static final String ONETIME_PASSWORD_ATTRIBUTE = "onetime-password";

    private String loginName = null;
    /**
     * -1 stands for no role; initNode also falls back to it when the role attribute is missing or
     * is not an integer.
     */
    private int role = -1;
    /**
     * Defaults to enabled, and initNode keeps that default unless the XML says "false".
     */
    private boolean isEnabled = true;
    private String password = null;
    private String passwordHashAlgorithm = null;
    private boolean isOneTimePassword = false;

    public Login()
    {
    }

    public Login(String loginName, int role, boolean isEnabled, String password, boolean isOneTimePassword)
    {
        this.loginName = loginName;
        this.role = role;
        this.isEnabled = isEnabled;
        this.password = password;
        this.isOneTimePassword = isOneTimePassword;
    }

    public String getLoginName()
    {
        return loginName;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * True only for a non-empty algorithm name. A missing attribute read by initNode gives "", so
     * this returns false, just as it does for the null that the constructors leave.
     */
    public boolean isPasswordHashed()
    {
        return passwordHashAlgorithm != null && !passwordHashAlgorithm.isEmpty();
    }

    public String getPasswordHashAlgorithm()
    {
        return passwordHashAlgorithm;
    }

    public boolean isOneTimePassword()
    {
        return isOneTimePassword;
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    @Override
    public void appendNode(Document root, Element parent)
    {
        Element loginElement = root.createElementNS(APIConstants.ZB_NAMESPACE, "zb:" + TAGNAME);
        if (loginName != null)
        {
            loginElement.setAttribute(LOGINNAME_ATTRIBUTE, loginName);
        }
        // Written even when role is -1, so an unset role appears in the XML as "-1".
        loginElement.setAttribute(ROLE_ATTRIBUTE, role + "");
        loginElement.setAttribute(ENABLED_ATTRIBUTE, isEnabled + "");
        if (password != null)
        {
            loginElement.setAttribute(PASSWORD_ATTRIBUTE, password);
        }
        if (passwordHashAlgorithm != null)
        {
            loginElement.setAttribute(HASH_ALGORITHM_ATTRIBUTE, passwordHashAlgorithm);
        }
        loginElement.setAttribute(ONETIME_PASSWORD_ATTRIBUTE, isOneTimePassword + "");
        parent.appendChild(loginElement);
    }

    @Override
    public void initNode(Node node)
    {
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            Element element = (Element) node;
            loginName = element.getAttribute(LOGINNAME_ATTRIBUTE);
            try
            {
                // A missing attribute reads as "", which makes parseInt throw just as a value like
                // "abc" does, so both cases land in the catch.
                role = Integer.parseInt(element.getAttribute(ROLE_ATTRIBUTE));
            }
            catch (NumberFormatException e)
            {
                role = -1;
            }
            // Any value except a case-insensitive "false", including a missing attribute, counts
            // as enabled, which matches the field's default of true.
            isEnabled = !"false".equalsIgnoreCase(element.getAttribute(ENABLED_ATTRIBUTE));
            // A missing password reads as "" rather than null, so a later appendNode writes an
            // empty password attribute.
            password = element.getAttribute(PASSWORD_ATTRIBUTE);
            passwordHashAlgorithm = element.getAttribute(HASH_ALGORITHM_ATTRIBUTE);
            // Only a case-insensitive "true" sets the one-time flag; a missing attribute or any
            // other value gives false.
            isOneTimePassword = "true".equalsIgnoreCase(element.getAttribute(ONETIME_PASSWORD_ATTRIBUTE));
        }
    }
}
