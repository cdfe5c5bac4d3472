package filter;

/**
 * Writes a Filter as the one-line request a VR reads:
 * "sources=S destinations=D ports=P protocols=R packets=N second=T\n", the four sets in the text
 * form ListOfRanges.parse reads (addresses dotted, "*" for All).
 */
public class VRFilterStringGenerator {
  public String filterString(Filter f) {
    return "sources=" + f.sources.text(true) + " destinations=" + f.destinations.text(true)
      + " ports=" + f.ports + " protocols=" + f.protocols + " packets=" + f.packets
      + " second=" + f.second + "\n";
  }
}
