// Stand-in for Fabric's crash-reporting kit; it keeps the name its caller (SDMApplicationMCI) uses.
package b.b.a;

public class a_2 {
}
