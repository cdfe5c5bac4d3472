package node;

import capsule.Agent;

import clientserver.Acknowledgement;
import clientserver.DecodingResult;
import clientserver.ErrorMessage;
import clientserver.ExecutionRequest;
import clientserver.Message;
import clientserver.Nacknowledgement;
import clientserver.ProtocolObject;
import clientserver.ServerPOSenderReceiver;

import filter.Filter;

import utils.ObjectQueue;

/**
 * ExecutionRequestHandler handles one execution request: it authorises
 * the owner, instantiates the agent and starts its execution environment.
 */
public class ExecutionRequestHandler {
    
    protected ServerPOSenderReceiver posr;
    
    protected ErrorMessage error;
    
    protected Registry registry;
    
    protected Node node;

    public ExecutionRequestHandler(Node node, 
				   String owner, 
				   DecodingResult result, 
				   ExecutionRequest request,
                                   ServerPOSenderReceiver posr) {
	
	this.node = node;
        this.posr = posr;
	registry = node.registry();        
	handleRequest(owner, result, request);
    }

    protected synchronized void handleRequest(String owner, 
					      DecodingResult result, 
					      ExecutionRequest request) {
        System.out.println("Handling now: "+request);
	Policy policy = authorise(owner, result);
	if(error!=null) {//authentication failed
  	    sendNack(error.toString());
	    return;
	}

	//instantiate code pushed by the user using code received in request
	Agent agent = instantiateAgent(owner, request);
	if(error!= null) {
	    sendNack(error.toString());
	    return;
	}  	

	//notice the filter that applies to the agent to be installed
	Filter filter = policy.getFirstMatchingFilter(request.filter);
        if(filter==null) {//security policy violated
	  sendNack("Requested filter is not acceptable.");
	  return;           
	}
        else System.out.println("Using filter: "+filter);

	//free port number for new local agent      
	int portNumber = registry.getServerPortNumber();  	
	if(portNumber<0) {
  	    sendNack("Not enough agent places free.");
	    return;
	}	

	//OPEN ports to communicate with local agent
        ObjectQueue rQueue = new ObjectQueue(node.Q_LEN());
	ServiceChannelV1 sc = new ServiceChannelV1(agent, node);
	AgentWrapper aw = 
		new AgentWrapper(agent, request.initValues, 
				rQueue, filter, sc, node);	
        NodeServiceDelivery nsDelivery = new NodeServiceDelivery(agent, node);                
        Receiver receiver = new Receiver(portNumber, rQueue,
                                         filter, node,
                                         agent);	
	T_Configurator configurator = 
	    new T_Configurator(node, portNumber, filter, receiver);
        int hopCount = request.forwarding.getHopCount();
	//fill in all these stuff to a nice orderly environment
        ExecutionEnvironment ee = new ExecutionEnvironment( owner, 
							    request.ID,
							    agent, 
							    hopCount,
							    filter,
							    sc, 
							    aw,
                                                            nsDelivery,
							    receiver, 
							    posr,
							    policy);
	
	//fill in Usage record and set Ressource Usage for subcomponents
	RessourceUsage usage = new RessourceUsage(ee, policy, portNumber);          
	aw.setRessourceUsage(usage);
        nsDelivery.setRessourceUsage(usage);
        sc.setRessourceUsage(usage);
	
	//Register the new environment
        //register CANCELS execution if same owner & id
	if(!registry.registerAgent(usage)) {
  	    sendNack("The same agent is already running!");
	    return;
	}
	
	//hand the services allowed by the policy to the service channel
	sc.initServiceList(policy.services(), ee);
	
	//FINALLY ALL IS DONE FOR REAL AGENT EXECUTION
	ee.start(configurator);
	//notify the accounter that the agent starts running now
	usage.setStartingTime(System.currentTimeMillis());
	
	//run the configurator in its own thread
	new Thread(configurator).start(); 

	//Reply to client (finish connection)	
	posr.startForwarding();
        sendAck();
    }
    
    protected Policy authorise(String owner, DecodingResult result) {
      //get the policy for valid authentications
      AARecord aaRecord = registry.authorisationFor(owner, result);		  		
      if(aaRecord.failed) {
          error = new ErrorMessage(aaRecord.errorMessage);
          return null;
      }
      return aaRecord.policy;
    }

    protected Agent instantiateAgent(String owner, ExecutionRequest request) {      
      try {
        AgentClassLoaderDynamic loader = new AgentClassLoaderDynamic(owner);
        error = loader.pushClasses(request.classNames, request.classes);
	if(error!=null)
	    return null;
        //the first class name is the agent's main class
        return (Agent)loader.loadClass((String)request.classNames.firstElement(),true).newInstance();
      }
      catch (Exception | NoClassDefFoundError e) {
          System.err.println("Error in ExecutionRequestHandler.instantiateAgent(): ");
          System.err.println(e+" "+e.getMessage());   
          e.printStackTrace();
        error = new ErrorMessage(e.toString());
        return null;
      }
    }

    protected void sendAck() {
      sendMessage( new Acknowledgement());
    }

    protected void sendNack(String reason) {
      sendMessage( new Nacknowledgement(reason));
    }
    
    protected void sendMessage(Message message) {
      ProtocolObject po = new ProtocolObject(node.NODE_ID(), (byte)0, 
                                             (byte)4, message);               
      posr.send(po);
    }      
}
