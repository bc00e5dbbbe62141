package com.valrebex.api.support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlSupport
{
    private XmlSupport() {}

    public static Document parse(byte[] xmlData)
    {
        InputStream inputStream = new ByteArrayInputStream(xmlData);
        return parse(inputStream);
    }

    /**
     * The String goes through a Reader, so any encoding named in the XML declaration is ignored.
     * parse(byte[]) instead lets the parser detect the encoding from the bytes.
     */
    public static Document parse(String xmlData)
    {
        return parse(new StringReader(xmlData));
    }

    public static Document parse(Reader reader)
    {
        InputSource source = new InputSource(reader);
        return parse(source);
    }

    public static Document parse(File file)
    {
        Document result = null;
        DocumentBuilder parser = createSimpleBuilder();
        try
        {
            result = parser.parse(file);
        }
        catch (Exception e)
        {
            handleException(e);
        }
        return result;
    }

    public static Document parse(InputStream stream)
    {
        // Unlike parse(InputSource), this overload and parse(File) leave System.out and System.err
        // as they are.
        Document result = null;
        DocumentBuilder parser = createSimpleBuilder();
        try
        {
            result = parser.parse(stream);
        }
        catch (Exception e)
        {
            handleException(e);
        }

        return result;
    }

    public static Document parse(URL url)
    {
        // Only the URL's string form is passed, as the system id. The parser opens it itself, and
        // relative references resolve against it.
        InputSource source = new InputSource(url.toString());
        return parse(source);
    }

    // one parse at a time: each silences the process's output streams and puts them back
    public static synchronized Document parse(InputSource source)
    {
        Document result = null;
        DocumentBuilder parser = createSimpleBuilder();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        try
        {
            System.setOut(new PrintStream(new NullOutputStream()));
            // System.err is pointed at the same silenced stream, so parser warnings written to
            // either stream are dropped. Output from other threads during the parse is dropped
            // too.
            System.setErr(System.out);
            result = parser.parse(source);
        }
        catch (Exception e)
        {
            handleException(e);
        }
        finally
        {
            // This runs even when parsing throws, so the original streams are always restored
            // before the exception leaves.
            System.setOut(oldOut);
            System.setErr(oldErr);
        }

        return result;
    }

    public static  Document parseContent(String tag, String xmlContent)
    {
        // Wrapping a fragment in one root lets several top-level elements be parsed. For example,
        // parseContent("r", "<a/><b/>") parses "<r><a/><b/></r>". The content is inserted
        // unescaped and must itself be well-formed XML.
        return parse("<"+tag+">" + xmlContent + "</"+tag+">");
    }

    public static  Document possibleParse(Reader reader)
    {
        Document result = null;

        try
        {
            if ( reader != null )
            {
                // Reading one character detects an empty reader, and pushing it back hands the
                // parser the full input. A null or empty reader yields null instead of a parse
                // error.
                PushbackReader bufferedReader = new PushbackReader(reader,1);
                int c = bufferedReader.read();
                if (c < 0)
                {
                    reader = null;
                }
                else
                {
                    bufferedReader.unread( c );
                    reader = bufferedReader;
                }
            }
            if (reader != null) result = parse(reader);
        }
        catch (IOException e)
        {
            handleException(e);
        }

        return result;
    }

    /**
     * Utility methods to assert that a known node exists, returning that element or throwing a DOMException.
     */
    public static Element requiredRootOf(Document doc, String withTag)
    {
        Element root = doc.getDocumentElement();
        if (root == null)
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no root found in document");
        }
        else if (!root.getTagName().equals(withTag))
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                "required " + withTag + " root; found: " + root.getTagName());
        }
        return root;
    }

    public static Element requiredRootOf(Document doc)
    {
        Element root = doc.getDocumentElement();
        if (root == null)
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no root found in document");
        }
        return root;
    }

    public static Element possibleChildOf(Element element, String withName)
    {
        Element result = null;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node childNode = children.item(i);
            if (childNode instanceof Element)
            {
                Element child = (Element) childNode;
                // getTagName is the qualified name, so a prefixed child such as "soap:Body"
                // matches only "soap:Body". Only direct children are searched, and the first match
                // wins.
                String childTag = child.getTagName();
                if (childTag.equals(withName))
                {
                    result = child;
                    break;
                }
            }
        }
        return result;
    }

    public static Element possibleChildOf(Element element, String inNamespace, String withLocalName)
    {
        Element result = null;
        boolean matchAnyNS = "*".equals(inNamespace);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node childNode = children.item(i);
            if (childNode instanceof Element)
            {
                Element child = (Element)childNode;
                String childNS = child.getNamespaceURI();
                String childName = child.getLocalName();

                // An element created without a namespace, as by addChildTo(parent, tag), has a
                // null local name, so this lookup does not find it. "*" matches any namespace,
                // including none.
                if (StringUtils.equals(childName, withLocalName))
                {
                    if (matchAnyNS || StringUtils.equals(inNamespace,childNS))
                    {
                        result = child;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static Element requiredChildOf(Element element, String withName)
    {
        Element child = possibleChildOf(element, withName);
        if (child == null)
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                                   "could not find a " + withName + " child in " + element.getTagName() + " element");
        }
        return child;
    }

    public static Element requiredChildOf(Element element, String inNamespace, String withLocalName)
    {
        Element child = possibleChildOf(element,inNamespace,withLocalName);
        if (child==null)
        {
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                                   "could not find a " + withLocalName + " child in namespace " + inNamespace +
                                   " in <" + element.getTagName() + "/>");
        }
        return child;
    }

    public static List<Element> childElementsOf(Element element, String withName)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node childNode = children.item(i);
            if (childNode instanceof Element)
            {
                Element child = (Element) childNode;
                if (child.getTagName().equals(withName)) result.add(child);
            }
        }
        return result;
    }

    public static List<Element> childElementsOf(Element element)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node childNode = children.item(i);
            if (childNode instanceof Element) result.add((Element)childNode);
        }
        return result;
    }

    /**
     * Convenience method that returns the first child element of an element, or null.
     * @param element The parent
     * @return The first child element, or null.
     */
    public static Element firstChildElementOf(Element element)
    {
        Element result = null;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node childNode = children.item(i);
            if (childNode instanceof Element)
            {
                result = (Element)childNode;
                break;
            }
        }
        return result;
    }

    public static boolean isLeaf(Element element)
    {
        NodeList children = element.getChildNodes();
        // Exactly one text child counts as a leaf, but whitespace text beside child elements does
        // not.
        return ( children == null || children.getLength() == 0 ||
                 (children.getLength() == 1 && children.item(0) instanceof Text) );
    }

    // Find names[0] / names[1] / ... / names[n] descendant.
    // These "find" methods search children for each successive level. The search ends at the first
    // level that fails.

    public static Element descendantOf(Element element, String name1, String name2)
    {
        return descendantOf(element, new String[]{ name1, name2 });
    }

    public static Element descendantOf(Element element, String name1, String name2, String name3)
    {
        return descendantOf(element, new String[]{ name1, name2, name3 });
    }

    public static Element descendantOf(Element element, String[] names)
    {
        Element result = null;
        for (int i = 0; i < names.length; i++)
        {
            // The first missing level ends the search with null. An empty names array also gives
            // null.
            result = possibleChildOf(element, names[i]);
            if (result == null) break;
            else element = result;
        }
        return result;
    }

    public static Element requiredDescendantOf(Element element, String name1, String name2)
    {
        return requiredDescendantOf(element, new String[]{ name1, name2 });
    }

    public static Element requiredDescendantOf(Element element, String name1, String name2, String name3)
    {
        return requiredDescendantOf(element, new String[]{ name1, name2, name3 });
    }

    public static Element requiredDescendantOf(Element element, String[] names)
    {
        Element result = descendantOf(element, names);
        if (result == null)
        {
            // The message shows the whole path from the starting element, such as "a/b/c", not
            // just the level that failed.
            StringBuffer path = new StringBuffer();
            for (int i = 0; i < names.length; i++)
            {
                if (i > 0) path.append('/');
                path.append(names[i]);
            }
            throw new DOMException(DOMException.NOT_FOUND_ERR,
                                   "could not find a " + path.toString() +
                                   " descendant from " + element.getTagName() + " element");
        }
        return result;
    }

    /**
     * Add a child to the given element with the given tag name.
     * @return The new child.
     */
    public static Element addChildTo( Element parent, String withTag )
    {
        Element child = parent.getOwnerDocument().createElement( withTag );
        parent.appendChild( child );
        return child;
    }

    public static Element addChildTo( Element parent, String withTag, String ns )
    {
        Element child = parent.getOwnerDocument().createElementNS( ns, withTag );
        parent.appendChild( child );
        return child;
    }

    /**
     * Add a child with the given value in a new child of the given parent.
     * @return The new child with the value.
     */
    public static Element addValueTo( Element parent, String withTag, String value )
    {
        Element child = addChildTo( parent, withTag );
        setValueOf( child, value );
        return child;
    }

    /**
     * Get the value (as a string) of the given leaf element in which the value is a child text node.
     * @param data The element containing the value we want.
     * @return The data value contained in the value.
     */
    public static String valueOf(Element data)
    {
        String result = null;
        // Only the first child is read. An empty element gives null, and so does a first child
        // that is an element.
        Node child = data.getFirstChild();
        if (child != null) result = child.getNodeValue();
        return result;
    }

    /**
     * Set the value of the given leaf element with the given string.
     *
     * @param data The leaf element whose value we'll set.
     * @param toValue The string value to set the element to.
     */
    public static void setValueOf(Element data, String toValue)
    {
        // Every existing child, elements included, is removed first. A null value leaves the
        // element empty.
        removeAllChildrenFrom( data );
        if (toValue != null)
        {
            Text text = data.getOwnerDocument().createTextNode( toValue );
            data.appendChild( text );
        }
    }

    /**
     * Set the value of the first data element with the given name in the parent, or
     * add a new data element with that name and value if there is none.
     * @return The data element holding the value.
     */
    public static Element replaceValueIn( Element parent, String withTag, String newValue )
    {
        // Only the first child with this tag is updated; later ones keep their values.
        Element valueElmnt = possibleChildOf( parent, withTag );
        if (valueElmnt != null)
        {
            setValueOf( valueElmnt, newValue );
        }
        else
        {
            valueElmnt = addValueTo( parent, withTag, newValue );
        }
        return valueElmnt;
    }

    /**
     * Copy an node's content to a deep copy node in the destination document.
     */
    public static Element copy(Element srcElement, Document inDocument)
    {
        // The source stays in its own document. The copy is unattached until the caller appends
        // it.
        Element result = (Element) inDocument.importNode(srcElement, true);
        return result;
    }

    /**
     * Make a deep copy of an element, and append it as a child to an existing element.
     * @param parent      The parent element to copy to.
     * @param childToCopy The element to copy as a child element to the parent.
     */
    public static Element addCopyTo(Element parent, Element childToCopy)
    {
        Element copiedChild = copy(childToCopy, parent.getOwnerDocument());
        parent.appendChild(copiedChild);
        return copiedChild;
    }

    /**
     * Make deep copies of node's children, adding them to the destination node.
     *
     * @param dest The destination node.
     * @param fromContent The node to copy content from.
     */
    public static void addChildrenTo(Node dest, Node fromContent)
    {
        // dest must belong to a document, because a Document node's getOwnerDocument is null.
        // Children, text included, are imported deeply and appended after dest's existing content.
        Document destDoc = dest.getOwnerDocument();
        NodeList children = fromContent.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i)
        {
            Node child = children.item(i);
            Node copiedChild = destDoc.importNode(child, true);
            dest.appendChild(copiedChild);
        }
    }

    /**
     * Merge the data of the source element into the destination element.
     * Attributes are merged, leaf values are copied, and child elements missing in the
     * destination are added as copies; existing ones are merged recursively.
     *
     * @param srcData The source element containing the data to copy into the destination element.
     * @param deltaData The destination element to copy the data into.
     */
    public static void mergeData(Element deltaData, Element srcData)
    {
        mergeAttributes(deltaData, srcData);
        // A leaf source replaces the destination's whole content and drops any destination child
        // elements. An empty source element gives a null value, which clears the destination.
        if (isLeaf(srcData))
        {
            String srcValue = valueOf(srcData);
            setValueOf(deltaData, srcValue);
        }
        else
        {
            NodeList children = srcData.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node srcChildNode = children.item(i);
                if (srcChildNode instanceof Element)
                {
                    Element srcChild = (Element)srcChildNode;
                    // Matching is by tag name against the first destination child of that name.
                    // Two source children both named "item" are therefore both merged into the
                    // same first destination "item".
                    Element dstChild = possibleChildOf(deltaData, srcChild.getTagName());
                    if (dstChild == null)
                    {
                        addCopyTo(deltaData, srcChild);
                    }
                    else
                    {
                        // now, dstNode is for-sure there, so continue;
                        mergeData(dstChild, srcChild);
                    }
                }
            }
        }
    }

    /**
     * Merge attributes of source element into destination element.
     */
    public static void mergeAttributes(Element dstNode, Element srcNode)
    {
        NamedNodeMap srcAttributes = srcNode.getAttributes();
        NamedNodeMap dstAttributes = dstNode.getAttributes();
        for (int i = 0; i < srcAttributes.getLength(); i++)
        {
            Attr srcAttr = (Attr)srcAttributes.item(i);
            // Attributes are matched and set by qualified name, not by namespace.
            Attr dstAttr = (Attr)dstAttributes.getNamedItem(srcAttr.getName());
            if (dstAttr != null)
            {
                dstAttr.setValue(srcAttr.getValue());
            }
            else
            {
                dstNode.setAttribute(srcAttr.getName(), srcAttr.getValue());
            }
        }
    }

    /**
     * Merge the data of the source document's root element into the destination document's root element.
     *
     * @param destData The XML document to merge the data into.
     * @param srcData The XML document with the source data.
     */
    public static void mergeData(Document destData, Document srcData)
    {
        mergeData(destData.getDocumentElement(), srcData.getDocumentElement());
    }

    public static void removeAllChildrenFrom(Element parent, String withTag)
    {
        NodeList matches = parent.getElementsByTagName(withTag);
        // getElementsByTagName returns a live list of every descendant, and it shrinks as nodes
        // are removed. Walking from the end keeps the remaining indexes valid.
        for (int i = matches.getLength() - 1; i >= 0; i--)
        {
            Element child = (Element)matches.item(i);
            if (child.getParentNode() == parent) // the matches are every descendant
                parent.removeChild(child);
        }
    }

    public static void removeAllChildrenFrom(Element parent)
    {
        while (true)
        {
            Node child = parent.getLastChild();
            if (child == null) return;
            parent.removeChild(child);
        }
    }

    /**
     * Remove all empty elements of a document.
     */
    public static boolean removeEmptyElements(Document doc)
    {
        Element root = doc.getDocumentElement();
        return removeEmptyElementsUnder(root);
    }

    /**
     * Remove all empty elements under a base element.
     */
    public static boolean removeEmptyElementsUnder(Element element)
    {
        boolean changed = false;
        // childElementsOf copies the children into a new list, so removing from the element while
        // iterating does not skip nodes.
        Iterator<Element> children = XmlSupport.childElementsOf(element).iterator();
        while (children.hasNext())
        {
            Element child = children.next();
            // The emptiness test runs before recursing. A parent whose children are all empty
            // therefore survives this pass even after they are removed. The result is true
            // whenever anything was removed, so callers can repeat until it is false.
            if  ( isLeaf( child ) && child.getAttributes().getLength()==0
               && !StringUtils.hasNonSpace(valueOf(child)) )
            {
                // Empty. So ignore and remove.
                element.removeChild(child);
                changed = true;
            }
            else
            {
                boolean childrenChanged = removeEmptyElementsUnder(child);
                if (childrenChanged)
                {
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Get the output of the node formatted in a human-readable form.
     * @return A human-readable version of the XML.
     */
    public static String outputOf(Node node)
    {
        return outputOf( node, null );
    }

    public static String outputOf(Node node, String encoding)
    {
        StringWriter writer = new StringWriter();
        writeXmlTo(writer, true, encoding, node);
        return writer.toString();
    }

    public static String rawOutputOf(Node node)
    {
        StringWriter writer = new StringWriter();
        writeXmlTo(writer, false, node);
        return writer.toString();
    }

    /**
     * Extract raw contents of the children of an element.
     *
     * Not legitimate XML--just a string reconstruction of all the children.
     * Useful for extracting the inner content of an element as raw XML.
     */
    public static String rawChildContentOf(Element element)
    {
        NodeList content = element.getChildNodes();
        // A lone text child is returned through StringUtils.text2xml instead of the transformer.
        // An element with no children gives "".
        if (content.getLength() == 1)
        {
            Node child = element.getFirstChild();
            if (child instanceof Text)
            {
                String nodevalue = child.getNodeValue();
                return StringUtils.text2xml( nodevalue, false );
            }
        }
        StringWriter w = new StringWriter();
        for (int i = 0; i < content.getLength(); i++)
        {
            Node child = content.item(i);
            // Each child is serialized alone, without a declaration, and the results are joined in
            // order.
            writeXmlTo(w, false, child);
        }
        String s = w.toString();
        return s;
    }

    /**
     * Replace every character above ASCII with a numeric character reference.
     * Returns the input itself when there is nothing to replace.
     */
    public static String encodeNonAsciiChars(String xmlContent)
    {
        StringBuilder buf = null;
        for (int i = 0; i < xmlContent.length(); i++)
        {
            char c = xmlContent.charAt(i);
            // The code point is used so a character outside the Basic Multilingual Plane becomes
            // one reference. For example, U+1F600 is written as "&#128512;" and the step below
            // skips its low surrogate. "é" becomes "&#233;", and characters 127 and below are
            // copied as they are.
            int code = xmlContent.codePointAt(i);
            if (code > 127)
            {
                if (buf == null)
                {
                    buf = new StringBuilder();
                    // The ASCII prefix is copied only once a replacement is needed. All-ASCII
                    // input allocates nothing and comes back as the same instance.
                    if (i > 0) buf.append(xmlContent.substring(0, i));
                }
                buf.append("&#" + code + ";");
                i += Character.charCount(code) - 1;
            }
            else if (buf != null)
            {
                buf.append(c);
            }
        }
        return buf != null ? buf.toString() : xmlContent;
    }

    /**
     * Output an XML node formatted to a writer.
     */
    public static void writeXmlTo(Writer writer, Node node)
    {
        writeXmlTo(writer, true, node);
    }

    public static void writeXmlTo(Writer writer, boolean formatted, Node node)
    {
        writeXmlTo(writer, formatted, null, node);
    }

    public static void writeXmlTo(Writer writer, boolean formatted, String encoding, Node node)
    {
        try
        {
            Transformer transformer = newTransformer(formatted, encoding, node);
            DOMSource domSource = new DOMSource(node);
            transformer.transform(domSource, new StreamResult(writer));
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    /**
     * Output an XML node formatted to an output stream.
     */
    public static void writeXmlTo(OutputStream output, Node node)
    {
        writeXmlTo(output, true, node);
    }
    public static void writeXmlTo(OutputStream output, boolean formatted, Node node)
    {
        try
        {
            Transformer transformer = newTransformer(formatted, node);
            DOMSource domSource = new DOMSource(node);
            transformer.transform(domSource, new StreamResult(output));
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }
    public static void writeXmlTo( File file, Node node ) throws IOException
    {
        // The writer is fixed to UTF-8, which matches the transformer's default declared encoding
        // when node is a Document.
        try (OutputStreamWriter w = new OutputStreamWriter( new FileOutputStream(file),"UTF-8" ))
        {
            XmlSupport.writeXmlTo( w, node );
        }
    }

    /**
     * Get the formatted XML output of a node as bytes.
     *
     * @param node The node with the content to output.
     */
    public static byte[] outputBytesOf(Node node)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeXmlTo(output, node);
        return output.toByteArray();
    }
    
	/**
	 * Create a new Transformer, initializing its properties for our-desired
	 * output of documents (e.g. encoding, XML declaration, and whitespacing.)
	 * 
	 * @param formatted
	 *            If true, pretty-print the output format. If false,
	 *            denormalize the output to not have unintentional whitespace.
	 */
    public static Transformer newTransformer(boolean formatted)
    {
        return newTransformer( formatted, null );
    }
    public static Transformer newTransformer(boolean formatted, Node forNode)
    {
        return newTransformer( formatted, null, forNode );
    }
    public static Transformer newTransformer(boolean formatted, String encoding, Node forNode)
    {
        Transformer transformer = null;
        try
        {
            transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.METHOD, "xml" );

            // When writing to a Writer, the writer does the character encoding, and this value
            // only changes what the declaration says.
            if (encoding != null) transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            boolean omitXmlHeader = true;
            // Only a whole Document gets an XML declaration. Elements and other nodes are written
            // without one, so fragments can be joined, as in rawChildContentOf.
            if ( forNode instanceof Document ) omitXmlHeader = false;

            if (omitXmlHeader)
            {
                transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            }

            if (formatted)
            {
                transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
                // This is a namespaced Xalan property. JAXP transformers that don't recognize a
                // namespaced key ignore it rather than fail.
                String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount";
                transformer.setOutputProperty( INDENT_AMOUNT, "2" );
            }
            else
            {
                transformer.setOutputProperty( OutputKeys.INDENT, "no" );
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
        return transformer;
    }

    public static Document newDocument()
    {
        DocumentBuilder builder = createSimpleBuilder();
        return builder.newDocument();
    }
        
    /**
     * Create a new document with the given root element name.
     *
     * @param rootElementName The name of the root element.
     * @return A new document with the named root element.
     */
    public static Document newDocument(String rootElementName)
    {
        Document doc = newDocument();
        doc.appendChild(doc.createElement(rootElementName));
        return doc;
    }

    public static Document newDocument(Element fromElement)
    {
        Document doc = newDocument();
        // importNode leaves fromElement in its own document; the new document holds a separate
        // deep copy as its root.
        Element newRoot = copy( fromElement, doc );
        doc.appendChild(newRoot);
        return doc;
    }

    public static Element newRoot(String rootName)
    {
        Document doc = newDocument(rootName);
        return doc.getDocumentElement();
    }

    public static DocumentBuilder createSimpleBuilder()
    {
        DocumentBuilder result = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setIgnoringComments(true);
        // Coalescing joins CDATA sections into the surrounding text, and ignored comments never
        // become nodes. Together these make isLeaf and valueOf see one text node for a simple
        // value.
        factory.setCoalescing(true);
        factory.setValidating(false);
        // getLocalName and getNamespaceURI, used by the namespace lookups, depend on this.
        factory.setNamespaceAware( true ); // Needed for describing namespaced elements.

        try
        {
            // handleException always throws, so this returns a builder or throws and never returns
            // null. The parse methods likewise return a document or throw.
            result = factory.newDocumentBuilder();
            result.setEntityResolver(new NullInputResolver());
        }
        catch (Exception e)
        {
            handleException(e);
        }
        return result;
    }

    /**
     * Get the bytes in an input file, as one convenience.
     * @param file The file whose bytes we want.
     * @return The bytes in the file.
     */
    public static byte[] getBytesOf(File file) throws IOException
    {
        try (FileInputStream input = new FileInputStream( file ))
        {
            return getBytesOf(input);
        }
    }

    /**
     * Get all the bytes in an input stream, as one convenience.
     * @param input Input stream whose bytes we want.
     * @return The bytes there.
     */
    public static byte[] getBytesOf(InputStream input) throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true)
        {
            // Reading continues until end of stream. The stream is left open for the caller to
            // close.
            int numRead = input.read( buffer );
            if (numRead < 0) break;
            output.write( buffer, 0, numRead );
        }
        return output.toByteArray();
    }

    // Resolves every external entity to empty content, so nothing outside the document is read.
    private static class NullInputResolver implements EntityResolver
    {
        public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
        {
            String inputData = "";
            return new InputSource( new StringReader( inputData ) );
        }
    }

    /**
     * Turn an exception into a runtime exception.
     */
    private static void handleException(Throwable e)
    {
        if (e instanceof RuntimeException)
        {
            throw (RuntimeException)e;
        }
        else if (e instanceof Error)
        {
            throw (Error)e;
        }
        else if (e instanceof SAXException)
        {
            // The SAX exception is kept as the cause, so its message and location survive the
            // conversion.
            DOMException domErr = new DOMException((short)12,e.getMessage());
            domErr.initCause(e);
            throw domErr;
        }
        else if (e instanceof DOMException)
        {
            throw (DOMException)e;
        }
        // Checked exceptions other than SAXException, such as an IOException from reading, end
        // here as an AssertionError.
        throw new AssertionError( e );
    }

}
