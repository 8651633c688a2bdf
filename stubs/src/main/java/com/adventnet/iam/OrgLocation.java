// Stand-in for the identity server's org location (a user's work address).
package com.adventnet.iam;

public class OrgLocation {
    private final Address address;

    public OrgLocation(Address address) {
        this.address = address;
    }

    public Address getAddress() { return address; }
}
