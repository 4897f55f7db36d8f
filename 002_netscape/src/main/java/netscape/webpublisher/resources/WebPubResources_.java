/*
 * Empty subclass that inherits everything from WebPubResources unchanged and adds no members of
 * its own.
 */
package netscape.webpublisher.resources;

public class WebPubResources_ extends WebPubResources {
	public WebPubResources_() {
		super();
	}
}
