package node;

import clientserver.ByteArray;
import clientserver.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Custom ClassLoader for the Agent: <br>
 *<UL>
 *<LI> first try cached agent classes, then system classes<br>
 *</UL>
 *Before the receiver is started the code is pushed onto the active node
 *
 * calls made by the JVM:
 *	loadClass(String name, boolean resolve);
     findClass(String name);
     defineClass(String name, byte[] b, off, len);
     resolveClass(Class c);
 */
public class AgentClassLoader extends ClassLoader {

  //One Agent per Loader only, contains keys: names of classes, values: Class objects
  Hashtable cache; 
  String packageName;
  String senderID;

  //AUXILLIARY methods of this class:
   
  public AgentClassLoader(String senderID) {
    this.senderID = senderID ;
    // Initialise the cache
    cache = new Hashtable();
  }
  
  /*Returns the ID of the sender that pushed the agent code
  */
  
  public String getContext() {
    return senderID;
  }
  
  // Load the named class
  public synchronized Class loadClass(String name,
	                                    boolean resolve)
	                                        throws ClassNotFoundException {
    Class c;	

    System.out.println("Entering lookup for class "+name); 
    // Check the cache first
    c = (Class) cache.get(name);

    if (c == null) {
      try {
        c = findSystemClass(name);
      }
      catch (ClassNotFoundException cnfe) {
        System.err.println("Load error: "+cnfe+" name: "+name);
        throw cnfe;
      }
    }

    if (resolve) {
      System.out.println("Resolving: "+c);
      resolveClass(c);
    }
 
    return c;
  }


public ErrorMessage pushClasses(Vector names, Vector byteArrays) { 
      Class c = null;     
      ErrorMessage response= null;
      if(names.size()!=byteArrays.size()) 
        return new ErrorMessage("Different number of class names and byte arrays.");      
      
      Enumeration byteEnum = byteArrays.elements();
      Enumeration nameEnum = names.elements();     
      
      while(byteEnum.hasMoreElements()) {
        
        Object nameObj = nameEnum.nextElement();
        if(!(nameObj instanceof String)) 
          return new ErrorMessage("Classname "+nameObj+" not stored as String.");
        String name = (String)nameObj;

        Object byteArrayO = byteEnum.nextElement();

        if(!(byteArrayO instanceof ByteArray)) 
          return new ErrorMessage("Class "+byteArrayO+" not stored as ByteArray.");
        byte[] bytes = ((ByteArray)byteArrayO).bytes;

	System.out.println("Define class "+name);
        c = defineClass(name,bytes,0,bytes.length);
        cache.put(name, c);  
      }
      return response;
}
}
