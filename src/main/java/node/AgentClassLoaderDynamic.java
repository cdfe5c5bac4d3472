package node;

import clientserver.ByteArray;
import clientserver.ErrorMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Custom ClassLoader for the Agent: <br>
 *<UL>
 *<LI> first try cached classes, then system classes, then pushed agent classes<br>
 *</UL>
 *Before the receiver is started the code is pushed onto the active node;
 *agent classes are defined only when they are first requested.
 *
 * calls made by the JVM:
 *	loadClass(String name, boolean resolve);
     findClass(String name);
     defineClass(String name, byte[] b, off, len);
     resolveClass(Class c);
 */
public class AgentClassLoaderDynamic extends ClassLoader {

  //One Agent per Loader only, contains keys: names of classes, values: Class objects
  Hashtable cache; 
  String packageName;
  String senderID;

  //Classes and bytearrays of one agent pushed together
  Hashtable loaded;
  
  public AgentClassLoaderDynamic(String senderID) {
    super();        
    loaded = new Hashtable();
    
    this.senderID = senderID ;
    // Initialise the cache
    cache = new Hashtable();
  }
  
  /*Returns the ID of the sender that pushed the agent code
  */
  public String getContext() {
    return senderID;
  }
  

  public synchronized Class loadClass(String name,
	                                    boolean resolve)
	                                        throws ClassNotFoundException {
    
    Class c = (Class) cache.get(name);//check if class is cached      
    if (c == null) {//not cached: load it
      try {
        c = findSystemClass(name);//instance of class if found     
      }
      catch (ClassNotFoundException cnfe) {//not a system class: try the pushed classes below
      }
    }
      
    if (c == null) {//it is a class pushed with the agent
      ByteArray byteArrayO = (ByteArray)loaded.get(name);
      if (byteArrayO == null) {//no bytes to load into memory: PANIC
	      throw new ClassNotFoundException(name);
      }
      byte[] bytes = byteArrayO.bytes;
	    c = defineClass(name,bytes,0,bytes.length);//define the class
      cache.put(name, c);//cache it for faster use in the future        
    }
      	
	  if (resolve){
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
        ByteArray bytes = (ByteArray)byteArrayO;
      
        //defined lazily in loadClass
        loaded.put(name,bytes);
      }
    return response;
  }
}
