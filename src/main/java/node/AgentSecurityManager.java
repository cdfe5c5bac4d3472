package node;

import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;

/**
 * Refuses every permission to agent code and grants every permission to the node's own code.
 * The constructor installs a Policy that denies all to the protection domains of classes defined
 * by an AgentClassLoaderDynamic or an AgentClassLoader. The inherited checkPermission goes through
 * AccessController.checkPermission, so a check fails whenever agent code is in the calling
 * access-control context, while privileged blocks of the node (e.g. loading a class path class
 * that agent code touches first) end the context before the agent's frames.
 */
public class AgentSecurityManager extends SecurityManager {

  public AgentSecurityManager() {
    Policy.setPolicy(new Policy() {
      public boolean implies(ProtectionDomain domain, Permission permission) {
        ClassLoader loader = domain.getClassLoader();
        return !(loader instanceof AgentClassLoaderDynamic || loader instanceof AgentClassLoader);
      }
    });
  }
}
