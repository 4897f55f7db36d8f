package netscape.i18n.application;

import java.util.Locale;
import java.util.ResourceBundle;

import netscape.application.Application;

/**
	I18NApplication extends the Application class and is the
	abtract superclass to all NS Application objects.

	Provides language sensitive usage of resource bundles.
	@see Application
*/

public
class	i18nApplication extends Application{

	Locale m_UILocale;

	// Initalize the UI Resource bundle with the base class name
	ResourceBundle m_UIResourceBundle;



/**
* Returns the current user interface locale 
*/
public Locale getUILocale()
{
	return m_UILocale;
}


/**
* Returns a string according to the resource bundle and current languages
*/
//XXX probably need to check for object being of wrong type and throw exception
public static String getUIString(String aString)
{
	return (String)getUIObject(aString);
}

public static Object getUIObject(String aString)
{
	// Needs init() to have run on the running application, and that application must be an
	// i18nApplication, or a ClassCastException follows. A missing key throws
	// MissingResourceException.
	return ((i18nApplication)application()).m_UIResourceBundle.getObject(aString);
}

public void init(String aResourceBundleName)
{
	super.init();

	// Initialize The Locales
	m_UILocale = NewLocale("UI");

	// Inialize the Resource Bundles
	
	m_UIResourceBundle = LoadResourceBundle(aResourceBundleName, m_UILocale);
}
/**
 * create a new Locale object for the given prefix
 */
public Locale NewLocale(String prefix) {
	String language = parameterNamed(prefix + "language");
	String region = parameterNamed(prefix + "region");
	String variant = parameterNamed(prefix + "variant");
	
	// Absent parameters become empty strings because the Locale constructor rejects null.
	if (language == null) {
		language = "";
	}
	if (region == null) {
		region = "";
	}
	if (variant == null) {
		variant = "";
	}
	System.out.println("Prefix="+prefix+" Language="+language+" Region="+region+" Variant="+variant);
	Locale lcl = new Locale(language, region, variant);
	System.out.println("Language is"+lcl.getISO3Language() + "\n");
	return lcl;
}

/**
 * loads the named resource bundle for the given locale
 */
public ResourceBundle LoadResourceBundle(String aResourceBundleName, Locale aLocale) {
	// getBundle falls back through parent and default locales and throws MissingResourceException
	// when nothing matches.
	return ResourceBundle.getBundle(aResourceBundleName,aLocale);
}

}
