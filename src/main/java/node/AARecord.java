/*
 * Records the outcome of an authorisation. The error-message constructor marks it failed, the
 * policy constructor marks it passed, and toString prints whichever of the two applies.
 */
package node;

//this class summarizes the authorisation status
public class AARecord {
  public boolean failed;
  public Policy policy;
  public String errorMessage;
    
  public AARecord(String errorMessage) {
    this.errorMessage = errorMessage; 
    failed = true;
  }

  public AARecord(Policy policy) {
    this.policy = policy;
    failed = false;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Authentication&Authorisation record: \n");
    if(failed) {
      sb.append("  FAILED because ");
      sb.append(errorMessage);
    }
    else 
      sb.append(policy.toString());
    return new String(sb);
  }  
}
