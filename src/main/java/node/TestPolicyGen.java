/*
 * Policy generator for tests that grants an unauthenticated, non-super-user profile at priority 90
 * a single filter with All in all four fields and -1 for the last two.
 */
package node;

import filter.All;
import filter.Filter;

import java.util.Vector;

public class TestPolicyGen extends CustomerPolicyGen {
  public TestPolicyGen(Node node_) {
    super(node_);

    isSuper = false;
    mustAuth = false;
    priority = 90;

  }
  
  protected Vector createFilterVector(Profile profil) {
    Vector myFilters = new Vector(1);

    myFilters.addElement(new Filter(new All(), 
				    new All(), 
				    new All(),
				    new All(),
				    -1, -1));
    
    return myFilters;
  }
}
