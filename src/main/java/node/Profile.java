/*
 * Links a user identity to its home network ranges, the PolicyGenerator that builds its policy,
 * and its special services. Profiles are compared by identity alone, and toString relies on
 * homeNets and policyGen both being present.
 */
package node;

import filter.ListOfRanges;

import java.io.Serializable;
import java.util.Vector;

public class Profile implements Serializable {
  protected String identity;
  protected ListOfRanges homeNets;
  protected PolicyGenerator policyGen;
  protected Vector services;

  public Profile(String identity, ListOfRanges homeNets, 
		 PolicyGenerator policyGen, Vector services) {
    this.identity = identity;
    this.homeNets = homeNets;
    this.policyGen = policyGen;
    this.services = services;
  }

  public boolean equals(Profile other) {
    // Profiles with the same identity string count as equal, whatever their nets, generator or
    // services; identity must not be null.
    return identity.equals(other.identity);
  }

  public String identity() {
    return identity;
  }

  public ListOfRanges homeNets() {
    return homeNets;
  }

  public PolicyGenerator policyGen() {
    return policyGen;
  }

  public Vector services() {
    return services;
  }

  /**
   * Calls toString on homeNets and policyGen, so both must be non-null.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Profile for ");
    sb.append(identity);
    sb.append(" owning ");
    sb.append(homeNets.toString());
    sb.append(" is Policy type: ");
    sb.append(policyGen.toString());
    return new String(sb);
  }

}
