package config;

import filter.ListOfRanges;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import node.AnonymousUserPolicyGen;
import node.CustomerPolicyGen;
import node.Node;
import node.PolicyGenerator;
import node.Profile;
import node.SuperPolicyGen;
import node.TestPolicyGen;

/**
 * Loads the user DB: a node.Profile by user name. As text (CONFIG_PATH + USER_DB_FILENAME +
 * USER_DB_TXT_EXT) a line a user, '#' comments: identity, home nets (filter.ListOfRanges.parse
 * form), policy type (super, customer, anonymous or test) and the authorized service numbers
 * (comma separated, '-' for none). After reading the text the table is written in object form
 * (USER_DB_OBJ_EXT), which is read instead when USER_DB_AS_OBJECT is true.
 */
public class UserDBManager {
  protected Node node;

  public UserDBManager(Node node) {
    this.node = node;
  }

  /**
   * An unreadable DB or a bad line prints an error; the table then holds the users read before
   * it (none if the file is missing).
   */
  public ConfigObject defaultConfig() {
    String name = node.CONFIG_PATH() + node.USER_DB_FILENAME();
    String objName = name + node.USER_DB_OBJ_EXT();
    ConfigObject users = new ConfigObject();
    try {
      if (node.USER_DB_AS_OBJECT()) {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(objName));
        users = (ConfigObject) in.readObject();
        in.close();
        return users;
      }
      readText(name + node.USER_DB_TXT_EXT(), users);
      ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(objName));
      out.writeObject(users);
      out.close();
    } catch (Exception e) {
      System.err.println("User DB error: " + e);
    }
    return users;
  }

  protected void readText(String fileName, ConfigObject users) throws Exception {
    BufferedReader in = new BufferedReader(new FileReader(fileName));
    String line;
    while ((line = in.readLine()) != null) {
      StringTokenizer st = new StringTokenizer(line);
      if (!st.hasMoreTokens() || line.trim().startsWith("#"))
        continue;
      String identity = st.nextToken();
      ListOfRanges homeNets = ListOfRanges.parse(st.nextToken());
      PolicyGenerator policyGen = policyGenFor(st.nextToken());
      Vector services = new Vector();
      StringTokenizer numbers = new StringTokenizer(st.nextToken(), ",");
      while (numbers.hasMoreTokens()) {
        String nr = numbers.nextToken();
        if (!nr.equals("-"))
          services.addElement(Integer.valueOf(nr));
      }
      users.put(identity, new Profile(identity, homeNets, policyGen, services));
    }
    in.close();
  }

  protected PolicyGenerator policyGenFor(String type) {
    if (type.equals("super"))
      return new SuperPolicyGen(node);
    if (type.equals("customer"))
      return new CustomerPolicyGen(node);
    if (type.equals("anonymous"))
      return new AnonymousUserPolicyGen(node);
    if (type.equals("test"))
      return new TestPolicyGen(node);
    throw new IllegalArgumentException("unknown policy type: " + type);
  }
}
