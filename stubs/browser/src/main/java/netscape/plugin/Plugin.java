// Stand-in for Navigator's netscape.plugin.Plugin: the Java peer of a
// LiveConnect plug-in (netscape.webpub.WebPub extends it). Java 17 has no
// plug-ins, so a peer is a plain object and its natives stay unbound.
package netscape.plugin;

public class Plugin
{
	public Plugin()
	{
	}
}
