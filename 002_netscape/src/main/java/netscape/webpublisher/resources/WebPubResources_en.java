/*
 * Empty subclass whose only constructor defers to WebPubResources, so it has the same content and
 * adds nothing.
 */
package netscape.webpublisher.resources;

public class WebPubResources_en extends WebPubResources {
	public WebPubResources_en() {
		super();
	}
}
