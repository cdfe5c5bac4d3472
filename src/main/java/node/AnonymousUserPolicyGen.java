package node;

/** 
 * PolicyGenerator for anonymous Users: uses the customer filters,
 * requires no authentication and has a lower priority.
 */
public class AnonymousUserPolicyGen extends CustomerPolicyGen {
  public AnonymousUserPolicyGen(Node node) {
    super(node);
    mustAuth = false;
    priority = 10;
  }  
}
