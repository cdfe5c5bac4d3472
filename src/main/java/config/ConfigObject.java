package config;

import java.util.Hashtable;

/**
 * A configuration read by a manager: a Hashtable of Strings by key (NodeConfigManager) or of
 * node.Profiles by user name (UserDBManager).
 */
public class ConfigObject extends Hashtable {
}
