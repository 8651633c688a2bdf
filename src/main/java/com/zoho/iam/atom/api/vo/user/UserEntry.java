package com.zoho.iam.atom.api.vo.user;

import com.zoho.iam.atom.APIConstants;
import com.zoho.iam.atom.Atom;
import com.zoho.iam.atom.Entry;
import com.zoho.iam.atom.api.elements.Category;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Representation of Iam User Atom Entry.
 *
 */
public class UserEntry extends Entry implements Atom
{
    private Login userLogin = null;
    private List<UserEmailEntry> userEmails = null;
    private UserAddressEntry userAddress = null;
    private UserAddressEntry userWorkAddress = null;	
    private static final Category userCategory = new Category ("http://schemas.api.zoho.com/accounts/v1#category", "http://schemas.api.zoho.com/accounts/v1#user");
    private UserProperties properties = null;
    
    
    public UserEntry ()
    {
        super (userCategory);
    }
    
    /**
     * Instance creation for User entry.
     * @param emailAddress User's Email address, added as the primary, unconfirmed email when not empty.
     * @param fullName Full name of the user.
     * @param displayName Display name of the user.
     * @param country Country of the user.
     * @param timeZone Time zone of the user.
     * @param language Language of the user.
     * @param acceptTermsandConditions Whether the user accepted the terms and conditions.
     */
    public UserEntry (String emailAddress, String fullName, String displayName, String country, String timeZone, String language, boolean acceptTermsandConditions
    		)
    {
       super (userCategory);
       properties = new UserProperties(fullName, displayName, country, timeZone, language, acceptTermsandConditions);
       if (emailAddress != null && !"".equals(emailAddress))
       {
           addUserEmail(new UserEmailEntry (emailAddress, false, true));
       }
    }
    
    /**
     * Instance creation for User entry with some Login information.
     * @param loginName Name of the Login.
     * @param role Login Role.
     * @param isEnabled Whether the Login is enabled.
     * @param emailAddress User's Email address.
     * @param fullName Full name of the user.
     * @param displayName Display name of the user.
     * @param country Country of the user.
     * @param timeZone Time zone of the user.
     * @param language Language of the user.
     * @param password Password for this Login
     * @param acceptTermsandConditions Whether the user accepted the terms and conditions.
     */
    public UserEntry (String loginName, int role,boolean isEnabled, 
                            String emailAddress, String fullName,
                            String displayName, String country, String timeZone,String language, String password, boolean acceptTermsandConditions)
    {
    	this(loginName,role,isEnabled,emailAddress,fullName,displayName,country,timeZone,language,password,acceptTermsandConditions,false);
    }
    /**
     * Instance creation for User entry with Login's information.
     * @param loginName Name of the Login.
     * @param role Login Role.
     * @param isEnabled Whether the Login is enabled.
     * @param emailAddress User's Email address.
     * @param fullName Full name of the user.
     * @param displayName Display name of the user.
     * @param country Country of the user.
     * @param timeZone Time zone of the user.
     * @param language Language of the user.
     * @param password Password for this Login
     * @param acceptTermsandConditions Whether the user accepted the terms and conditions.
     * @param isOnetimePassord Whether the password is a one-time password.
     */
    public UserEntry (String loginName, int role,boolean isEnabled, 
            String emailAddress, String fullName,
            String displayName, String country, String timeZone,String language, String password, boolean acceptTermsandConditions,
            boolean isOnetimePassord)
    {
       this (emailAddress, fullName, displayName, country, timeZone, language, acceptTermsandConditions);
       
       userLogin = new Login(loginName, role, isEnabled, password,isOnetimePassord);
    }
    /**
     * @return the login
     */
    public Login getLogin ()
    {
        return userLogin;
    }
    
    public String  getPrimaryEmail()
    {
    	String primaryMail = null;
        if (userEmails != null)
        {
            for (UserEmailEntry userEmail : userEmails)
            {
                if (userEmail.isPrimary())
                {
                	primaryMail = userEmail.getEmailAddress();
                	break;
                }
            }
        }
        return primaryMail;
    }

    
    /**
     * @param login the login to set
     */
    public void setLogin (Login login)
    {
        userLogin = login;
    }

    /**
     * @return the user emails
     */
    public List<UserEmailEntry> getUserEmails ()
    {
        return userEmails;
    }
    
    public UserAddressEntry getAddress(){
    	return userAddress;
    }
    public UserAddressEntry getWorkAddress(){
    	return userWorkAddress;
    }


    /**
     * @param userEmails the user emails to set
     */
    public void setUserEmails (List<UserEmailEntry> userEmails)
    {
        this.userEmails = userEmails;
    }

    public void addUserEmail(UserEmailEntry userEmail){
        if(userEmails == null){
            userEmails = new ArrayList<UserEmailEntry>();
        }
        userEmails.add(userEmail);
    }
    
    public UserEmailEntry getUserEmail(String emailId){
        if(userEmails == null || emailId == null){
            return null;
        }
        else{
            for(UserEmailEntry userEmailEntry : userEmails){
                if(emailId.equalsIgnoreCase(userEmailEntry.getEmailAddress())){
                    return userEmailEntry;
                }    
            }
            return null;
        }
    }

    @Override
    public void appendNode (Document root, Element parent)
    {
        Element userEntryEle = root.createElementNS (APIConstants.ATOM_NAMESPACE, "atom:entry");
        userEntryEle.setAttribute ("xmlns:zb", APIConstants.ZB_NAMESPACE);
        if (parent == null)
        {
            root.appendChild (userEntryEle);
        }
        else
        {
            parent.appendChild (userEntryEle);
        }
        super.appendNode (root, userEntryEle);
        if (userLogin != null)
        {
            userLogin.appendNode (root, userEntryEle);
        }
        if (userEmails != null)
        {
            for (UserEmailEntry userEmail : userEmails)
            {
                userEmail.appendNode (root, userEntryEle);
            }
        }
        if (userAddress != null)
        {
            userAddress.appendNode (root, userEntryEle);
        }
        if (userWorkAddress != null)
        {
            userWorkAddress.appendNode (root, userEntryEle);
        }
        if(getProperties() != null)
        {
        	getProperties().appendNode (root, userEntryEle);
        }
    }

    @Override
    public void initNode (Node node)
    {
        if (node.getNodeType () == Node.ELEMENT_NODE)
        {
            super.initNode (node);
            Element element = (Element) node;
            if (userLogin == null)
            {
                userLogin = new Login ();
                NodeList loginList = element.getElementsByTagNameNS (APIConstants.ZB_NAMESPACE, Login.TAGNAME);
                if (loginList.getLength () > 0)
                {
                    userLogin.initNode (loginList.item (0));
                }
            }
            if (userEmails == null)
            {
                userEmails = new ArrayList<UserEmailEntry> ();
                NodeList userEmailsList = element.getElementsByTagNameNS (APIConstants.ZB_NAMESPACE, UserEmailEntry.TAGNAME);
                UserEmailEntry userEmail = null;
                for (int i = 0; i < userEmailsList.getLength (); i++)
                {
                    userEmail = new UserEmailEntry ();
                    userEmail.initNode (userEmailsList.item (i));
                    userEmails.add (userEmail);
                }
            }
            if (userAddress == null && userWorkAddress == null)
            {
                NodeList userAddressList = element.getElementsByTagNameNS (APIConstants.ZB_NAMESPACE, UserAddressEntry.TAGNAME);
                UserAddressEntry userAddr = null;
                for (int i = 0; i < userAddressList.getLength (); i++)
                {
                    userAddr = new UserAddressEntry ();
                    userAddr.initNode (userAddressList.item (i));
                    // type 1 is the personal address; anything else fills the work address
                    if (userAddr.getAddressType ()==1 && userAddress==null)
                    {
                        userAddress = userAddr;
                    }
                    else if (userWorkAddress==null)
                    {
                        userWorkAddress = userAddr;
                    }
                }
            }
            if (getProperties() == null)
            {
            	setProperties(new UserProperties ());
                NodeList propertiesList = element.getElementsByTagNameNS (APIConstants.ZB_NAMESPACE, UserProperties.TAGNAME);
                if (propertiesList.getLength () > 0)
                {
                	getProperties().initNode (propertiesList.item (0));
                }
            }
        }
    }

	public UserProperties getProperties() {
		return properties;
	}

	public void setProperties(UserProperties properties) {
		this.properties = properties;
	}
	public void setUserAddress(UserAddressEntry addr)
	{
		addr.setAddressType(1);
		this.userAddress = addr;
	}
	public void setUserWorkAddress(UserAddressEntry addr)
	{
		addr.setAddressType(2);
		this.userWorkAddress = addr;
	}

}
