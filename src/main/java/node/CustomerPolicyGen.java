package node;

import filter.All;
import filter.Filter;
import filter.ListOfRanges;

import java.util.Vector;

/** 
 * PolicyGenerator for authenticated Users.
 * Generates the filters of the Policy from the customer's Profile.
 */
public class CustomerPolicyGen extends PolicyGenerator {
  /**
   * Sets the super flag, authentication requirement and priority and calls init();
   */
  public CustomerPolicyGen(Node node) {
    this.isSuper = false;
    mustAuth = true;
    priority = 50;
    init(node);
  }  

  /**
  *Creates the filters a customer with the given profile may use.
  */
  protected Vector createFilterVector(Profile profile) {
    Vector filters = new Vector(2);
    ListOfRanges homenets = profile.homeNets();
    Filter filter1 = new Filter(homenets,homenets,new All(), new All(),-1,-1);
    Filter filter2 = 
	new Filter(new All(),new All(),new All(),new ListOfRanges(50,51),-1,-1);
    Filter filter3 = 
	       new Filter(new All(),new All(),new ListOfRanges(500),new ListOfRanges(17),-1,-1);
    filters.addElement(filter1);
    filters.addElement(filter2);
    filters.addElement(filter3);
    return filters;
  }  
}
