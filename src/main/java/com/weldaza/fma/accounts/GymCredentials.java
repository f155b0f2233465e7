package com.weldaza.fma.accounts;

/**
 * The source and site credentials that each SOAP request sends in its header.
 */
public class GymCredentials {
    /**
     * Fixed at construction. A changed sign-in needs a new object from CredentialsManager.
     */
    private final String sourceName;
    private final String password;
    private final String siteId;

    public GymCredentials(String sourceName, String password, String siteId) {
        this.sourceName = sourceName;
        this.password = password;
        this.siteId = siteId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPassword() {
        return password;
    }

    public String getSiteId() {
        return siteId;
    }
}
