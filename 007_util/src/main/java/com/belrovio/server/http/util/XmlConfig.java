package com.belrovio.server.http.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 *  Reads XML into general objects to be later parsed.
 *  The main idea behind this about is to allow general XML parsing from
 *  the file (one pass via SAX), and then query for specific nodes in the file
 *  upon requests.
 *
 */
public class XmlConfig {

    private String  xmlFile = null;
    private File    file    = null;
    private long    lastModTime = 0;
    private XmlNode root    = null;
    private EntityResolver resolver = null;
    private static boolean isValidating = true;

  /**
   * creates an XmlConfig on the passed XML.
   * @param xmlFile the XML file to be configured by.
   */
    public XmlConfig(String xmlFile) 
    {
        // normalize backslashes and repeated slashes to a single "/"
        this.xmlFile = SlashUtil.de_slashes(xmlFile.trim());
        file = new File(this.xmlFile);
	// This is the only place lastModTime is set. Once the file changes, isModified stays true for
	// this instance. A missing file gives 0.
	lastModTime = file.lastModified();
    }

    public XmlConfig(String xmlFile, HashMap dtdMap) {
        this(xmlFile);
        resolver = this.new WEntityResolver(dtdMap);
    }
    
    public XmlConfig(String xmlFile, String dtdPublicId,
                     String dtdResPath) {
        this(xmlFile);
        HashMap dtdMap = new HashMap(1);
        dtdMap.put(dtdPublicId, dtdResPath);
        resolver = this.new WEntityResolver(dtdMap);
    }

  /**
   * parses the XML from the passed XML file.
   */
    public XmlNode parseConfig() throws Exception 
    {
        return parseConfig(null);
    }
    
    public XmlNode parseConfig(ErrorHandler errHandler)
            throws Exception 
    {
        StringBuffer uri = new StringBuffer("file:");
        int colonIndex = xmlFile.indexOf(':');
        int slashIndex = xmlFile.indexOf('/');

        // This applies only when a colon comes before the first slash. With no slash at all,
        // slashIndex is -1, so nothing is added.
        if (colonIndex != -1 && colonIndex < slashIndex) {
            // This is a hack necessary for windows systems.
            // basically, file:c:/ is bad.  file:/c:/ is good
            uri.append('/');
        }
        uri.append(xmlFile);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        // Validation is on, so documents are checked against their DTD. The resolver lets mapped
        // public ids load that DTD from the classpath.
        factory.setValidating(isValidating);
        Parser parser = factory.newSAXParser().getParser();
        if (resolver != null) parser.setEntityResolver(resolver);
        // Every parse builds a fresh tree and replaces root. Nodes returned by an earlier parse
        // are no longer reached through this config.
        root = new XmlNode();
        parser.setDocumentHandler(new ConfigHandler(xmlFile, root));
        if (errHandler != null) parser.setErrorHandler(errHandler);
        parser.parse(uri.toString());
        return root;
    }

  /**
   * returns the XML file that is parsed by this XmlConfig.
   * @return the XML file that is parsed by this XmlConfig
   */
    public String getXmlFile() 
    {
        return xmlFile;
    }

  /**
   * checks if the given XmlConfig file exists
   */
    public boolean fileExists() {
        return file.exists();
    }
    
  /**
   * returns the last modified time of configuration file.
   * @return the last modified time of the configuration file.
   */
    public long getLastModified() 
    {
        return lastModTime;
    }

  /**
   * checks to see if the configuration file has been modified.
   * @return true if the file has been modified. else false.
   */
    public boolean isModified() 
    {
        return file.lastModified() > lastModTime;
    }

  /**
   * saves this XML Config to the passed print writer.
   */
    public void saveConfig(PrintWriter out) throws IOException 
    {
        XmlNode node;
        // Root is an empty container, and its first child is the document element. Nothing is
        // written before a parse.
        if (root != null && (node=root.getFirstChild()) != null)
            node.save(out);
    }

  /**
   * returns the XmlNode that is configured for this XML.
   * to access the data for this XML file, you will need to search through
   * the rootNode
   * @return the XmlNode configured for this XMLConfig
   */
    public XmlNode getConfig() 
    {
        return root;
    }

  /**
   * Returns the requested node, if it exists.
   * 
   * @param reference Reference to the config node. Multi level paths are supported.
   * 
   * @return the requested node if exists, otherwise <b>null</b>.
   */
    public XmlNode findConfig(String reference)
    {
        XmlNode rootNode = getConfig();
        return ((rootNode == null) ? null : rootNode.findConfig(reference));
    }
    
  /**
   * gets the string that represents the config at the passed reference
   * @param path the XML path to the configure ex: "Main/UserDatabase[0]/Data"
   * @param defValue the default string value to be returned
   * @return the string that represetns the config 
   */
    public String getString(String path, String defValue)
    {
        XmlNode  node = findConfig(path);
        return (node == null) ? defValue : node.getString();
    }

  /**
   * gets the int that represents the config at the passed reference
   * @param path the XML path to the configure ex: "Main/UserDatabase[0]/Data"
   * @param defValue the default int value to be returned
   * @return the int that represetns the config
   */
    public int getInt(String path, int defValue)
    {
        XmlNode  node = findConfig(path);
        return (node == null) ? defValue : node.getInt();
    }

    public int getInterval(String path, int defValue)
    {
        XmlNode table = findConfig(path);
        if (table == null) {
            return defValue;
        }
        return table.getInterval(path, defValue);
    }

  /**
   * gets the boolean that represents the config at the passed reference
   * @param path the XML path to the configure
   * ex: "Main/UserDatabase[0]/Data/IgnoreIfNotFound"
   * @param defValue the default boolean value to be returned
   * @return the boolean that represetns the config
   */
    public boolean getBoolean(String path, boolean defValue)
    {
        XmlNode  table = findConfig(path);
        if (table == null) {
            return defValue;
        }
        return table.getBoolean(path, defValue);
    }

    class WEntityResolver implements EntityResolver {
        
        HashMap dtdMap;
        
        public WEntityResolver(HashMap dtdMap) {
            this.dtdMap = dtdMap;
        }
        
      /**
       * Implementation of <code>EntityResolver</code> interface.
       * This is used to resolve public entity. If a resource is mapped
       * to the public id, that resource will be used.
       *
       * @param publicId Entity public id.
       * @param systemId Entity system id.
       *
       * @return InputSource to the desired system id for a resolved
       *         public id. <b>null</b> for not resolvable entity, then
       *         SAX parser will use the systemId instead.
       */
        public InputSource resolveEntity(String publicId, 
                                         String systemId) 
            throws SAXException, IOException {
            if (publicId != null) {
                String rName = 
                    (String)dtdMap.get(publicId);
                if (rName != null) {
                    InputStream istr = 
                        getClass().getResourceAsStream(rName);
                    return new InputSource(istr);
                }
                // Returning null makes the parser fall back to the systemId.
                return null;
            }
            return null;
        }
    }
    
    static class ConfigHandler extends HandlerBase
    {
        String       xmlFile;
        /**
         * node is the element currently open. startElement descends into it and endElement climbs
         * back to parentNode.
         */
        ArrayList    elements = new ArrayList();
        XmlNode      node;
        Locator      locator;
        boolean      beginText;

        ConfigHandler(String xmlFile, XmlNode rootNode)
        {
            this.xmlFile = xmlFile;
            this.node = rootNode;
        }

        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }
      
        public void startElement(String name, AttributeList attrs)
            throws SAXException
        {
            // beginText is set once non-blank text is seen, so a child element after text is
            // rejected.
            if (beginText)
                throw error("Cannot have elements in text block");
            // Attributes are stored as children of the new element, passing true as the last
            // argument, with the same source line.
            XmlNode n = node.addChild(name, null, locator.getSystemId(),
                                      locator.getLineNumber());
            node = n;
            for (int i = 0; i < attrs.getLength(); i++)
                node.addChild(attrs.getName(i), attrs.getValue(i),
                              locator.getSystemId(), locator.getLineNumber(), true);
            beginText = false;
        }

        private boolean isWhitespace(char c)
        {
            switch (c) {
            case ' ': case '\t': case '\r': case '\n':
                return true;
            }
            return false;
        }
        
        public void characters(char[] ch, int start, int length)
            throws SAXException
        {
            // Blank characters are trimmed from both ends of each chunk. SAX may deliver one text
            // node in several chunks, which is why the value is appended rather than replaced.
            for ( ; length > 0; --length) {
                char c = ch[start];
                if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
                    break;
                start++;
            }
            for ( ; length > 0; --length) {
                char c = ch[start+length-1];
                if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
                    break;
            }
            // disregard all whitespace
            if (length <= 0)
                return;
            
            // Text after a child element is rejected, so an element holds either children or text.
            if (node.getFirstChild() != null)
                throw error("Cannot have elements in text block");
            if (node.value == null)
                node.value = new String(ch, start, length);
            else
                node.value = node.value+(new String(ch, start, length));
            beginText = true;
        }

        SAXException error(String s) 
        {
            // The locator must have been set, which the parser does before the first callback.
            // Messages read "<systemId>:<line>: <text>".
            return new SAXException(locator.getSystemId() + ":" + 
                                    locator.getLineNumber() + ": " +  s);
        }
          
        public void endElement(String name)
        {
            if (node != null)
                node = node.parentNode;
            // This is cleared so the parent may take further children after this element closes.
            beginText = false;
        }
    }
}
