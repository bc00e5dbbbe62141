package com.valrebex.api.support;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Base class for XML markup data.
 * <p/>Provides universal logic to read values out of an XML document
 * and skeletal logic to write them out again.

 * @see #readFromXml
 * @see #writeToXml */
@SuppressWarnings("unchecked") 
public class XmlData { 

    /** Read the data out of a markup block.
     * @param data a <tt>Document</tt>'s root or child <tt>Element</tt>.
     * @see #readFromXml */
    public final void readXml(Element data) {
        if (data != null) {
            readFromXml(data); //local subclass behavior 
        }
    } 
 
    /** Read the data out of a markup block.
     * @param data a <tt>Document</tt> whose root element is read.
     * @see #readFromXml */
    public final void readXml(Document data) {
        if (data != null) {
            readXml(data.getDocumentElement());
        }
    } 
  
    /** Read the data out of a String of XML.
     * @see #readXml */
    public final void readXml(String xml) { 
        Document data = XmlSupport.parse(xml);
        readXml(data);
    } 

    /** Read a nested markup element out of a field.
     * @see #readXml */
    public final void readChildXml(Element data, String childField) {
        Element child = childOf(data, childField);
        readXml(child);
    } 

    /** Read the data out of a markup block.
     * <p/>The default version will attempt to read the declared
     * fields of each native (non-Data) subclass.
     * You can optionally use {@link XmlSupport} to read
     * values out of the XML yourself, if you prefer.
     * @param data a <tt>Document</tt>'s root or child <tt>Element</tt>.
     * @see #readDeclaredFields */
    public void readFromXml(Element data) {
        readDeclaredFields(data);
    } 

    public void readFromFile(File file) throws IOException {
        Document doc = XmlSupport.parse(file);
        readXml(doc);
    } 
 
    /** Copy the data of another instance by writing it to xml
     * and reading it back into this one. */
    public void copyFrom(XmlData src) {
        Document dataDoc = src.toXmlDoc("data");
        readFromXml(dataDoc.getDocumentElement());
    } 
 
    /** Override this method to specify that simple-typed fields
     * should be read and written back as <tt>xml</tt> attributes
     * instead of child <tt>xml</tt> elements, by default.
     * XmlData-typed values will always be read and written as
     * child <tt>xml</tt> elements.
     * @return <span class="src">false</span> 
     * @see #readDeclaredFields 
     * @see #writeDeclaredFields */
    protected boolean useAttributesByDefault()
        {return false;} 
 
    /** Override this method to specify that simple-typed fields
     * in your subclass should be read
     * as XML attributes in the form <tt>&lt;SubClass fieldName='Value'/&gt;</tt>
     * if such an attribute exists, falling back to XML
     * subelements <tt>&lt;fieldName&gt;Value&lt;/fieldName&gt;</tt> otherwise.
     * @return <span class="src">false</span>
     * @see #readDeclaredFields */
    protected boolean readFieldsAsAttributeOrElement()
        {return false;} 

    /** Override to specify that every declared field should be set
     * upon parsing xml, even when no matching attribute or element is found
     * @see #readDeclaredFields */
    protected boolean initializeDeclaredFields()
        {return false;} 
 
    /** Override to specify that all simple field values found
     * in a handled element can never be empty
     * @return <span class="src">false</span>
     * @see #readDeclaredFields
     * @see #readRequiredString(Element, String)
     * @see #readRequiredString(Element)
     * @see #readRequiredAttribute */
    protected boolean assumeAllFieldsRequired()
        {return false;} 

    /** Indicates whether empty collection fields should be explicitly
     * written out when the user calls {@link #writeToXml}
     * @return <span class="src">true</span> by default,
     * but Subclasses may override this method to customize
     * the writing of their empty collection fields.
     * @see #writeToXml
     * @see #addChildNode */ 
    protected boolean writeEmptyCollections()
        {return true;} 
 
    /** Read the data fields of this instance's class
     * and its superclasses out of an element, as attributes
     * or child elements.
     * @see #getDataFields 
     * @see #useAttributesByDefault
     * @see #readFieldsAsAttributeOrElement */
    protected final void readDeclaredFields(Element data) {
        Field[] fields = getDataFields();
 
        try {
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                Class<?> fieldType = f.getType();
                String fieldName = f.getName();
                Object o = null;
                boolean doSetValue = initializeDeclaredFields();

                boolean readAsAttr = false;
                boolean readAsElement = false;

                readAsAttr = (isSimpleType(fieldType)
                  && (useAttributesByDefault() || readFieldsAsAttributeOrElement()));

                readAsElement = !readAsAttr;
         
                if (readAsAttr) { //attribute access, but fallback to element

                    Attr fieldAttr = data.getAttributeNode(fieldName);
                    if (fieldAttr != null) {
                        doSetValue = true;
                        o = readValue(fieldAttr, fieldName, fieldType); 
                    } else if (readFieldsAsAttributeOrElement()) {
                        readAsElement = true; //fallback
                    } 
                }

                if (readAsElement) {

                    Element fieldElement = childOf(data, fieldName);
                    if (fieldElement != null) {
                        doSetValue = true;
                        o = readValue(fieldElement, fieldName, fieldType); 
                    } 
                } 

                if (doSetValue && !Collection.class.isAssignableFrom(fieldType)) { // collections are read elsewhere
                    f.set(this, o);
                } 
            } 
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } 
    } 
 
    /** Reflectively return the data fields that are declared
     * in this instance's class and its superclasses.
     * @see #addDeclaredDataFieldsOf */
    public Field[] getDataFields() {
        return getDataFieldsOf(getClass());
    } 
 
    /** Reflectively return the data fields that are declared
     * in a <tt>Data</tt> class and its superclasses.
     * @see #addDeclaredDataFieldsOf */
    public static Field[] getDataFieldsOf(Class<?> type) { 
        List<Field> fields = new ArrayList<Field>();
        addDeclaredDataFieldsOf(type, fields, null); 
        Field[] result = new Field[fields.size()];
        fields.toArray(result);
        return result;
    } 
 
    /** Reflectively return the data fields that are declared
     * in a <tt>Data</tt> class and its superclasses, by name.
     * @see #addDeclaredDataFieldsOf */
    public static Map<String, Field> getDataFieldsByName(Class<?> type) {
        Map<String, Field> result = new HashMap<String, Field>();
        addDeclaredDataFieldsOf(type, null, result); 
        return result;
    } 
 

    /** Modifiers that exclude a field from being a data field */
    private static final int NON_DATA = Modifier.ABSTRACT | Modifier.NATIVE
      | Modifier.TRANSIENT | Modifier.FINAL | Modifier.STATIC;


    /** Return whether a field name is a data field.
     * @param fieldName the name of the field.
     * @param fields    the list of fields to check against.
     * @return          whether a field name is a data field.
     */

    public static boolean isDataField(String fieldName, Field[] fields) {

        boolean result = false;

        for (int i = 0; i < fields.length; i++) {
             Field f = fields[i];
             result = f.getName().equals(fieldName);
             if (result) { break; } 
        } 
  
        return result;
    }


    /** Return whether a field is a data field.
     * @param field  the field to check.
     * @return       whether a field is a data field.
     */
    private static boolean isDataField(Field field) {
        return (field.getModifiers() & NON_DATA) == 0;
    }


    /** Reflectively collect the data fields that are declared
     * in a <tt>Data</tt> class, superclass fields first.
     * @param c the <span class="src">Class</span> whose declared fields are to be scanned.
     * @param toFields the list to append the fields to, or null
     * @param toNameMap the map to put data fields into by name, or null */
    private static void addDeclaredDataFieldsOf(Class<?> c, List<Field> toFields, Map<String, Field> toNameMap) { 

        if ((c != null) && (c != XmlData.class) && (c != Object.class)) {

            //recurse over any previous class definitions first

            Class superClass = c.getSuperclass();
            addDeclaredDataFieldsOf(superClass, toFields, toNameMap); 

            Field[] fields = c.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {

                Field f = fields[i];
                if (isDataField(f)) {
                    f.setAccessible(true); //allow access to 'private' & 'protected'
                    if (toFields != null) { toFields.add(f); } 
                    if (toNameMap != null) { toNameMap.put(f.getName(), f); } 
                } 
            } 
        } 
    }
 
    /** Copy all the fields of another form that match this form.
     * @param src the source form to copy fields from.  */
    public void copyCompatibleFieldsFrom(Object src) {
        assert src != null : "null src";
        Field[] dstFields = getDataFields();
        Map<String, Field> srcFields = getDataFieldsByName(src.getClass());
  
        for (int i = 0; i < dstFields.length; i++) {
            Field dstField = dstFields[i];
            Field srcField = srcFields.get(dstField.getName());
            copyCompatibleField(src, srcField, this, dstField);
        } 
    }
 
    /** Copy all the fields of this Data that match another form
     * @param dst the dest Form to copy this form's field to */
    public void copyCompatibleFieldsTo(Object dst) {
        assert dst != null : "null dst";
        Field[] srcFields = getDataFields();
        Map<String, Field> dstFields = getDataFieldsByName(dst.getClass());
  
        for (int i = 0; i < srcFields.length; i++) {
            Field srcField = srcFields[i];
            Field dstField = dstFields.get(srcField.getName());
            copyCompatibleField(this, srcField, dst, dstField);
        } 
    }
 
    /** Copy a field reflectively between two forms 
     * for the fields of the same name. */
    public static void copyCompatibleField(Object src, String field, Object dst) {
        try {
            Field srcField = src.getClass().getField(field);
            Field dstField = dst.getClass().getField(field);
            copyCompatibleField(src, srcField, dst, dstField);
        } catch (NoSuchFieldException e) 
            {} 
    } 
 
    /* Copy a field reflectively between two forms. */
    private static void copyCompatibleField(Object src, Field srcField, Object dst, Field dstField) {
        if ((srcField != null) && (dstField != null)) {
  
            //copyable if dst is a supertype of src
            if (dstField.getType().isAssignableFrom(srcField.getType())) {
  
                //unless it's a Collection type:
                if (!Collection.class.isAssignableFrom(srcField.getType())) {
                    try {
                        dstField.set(dst, srcField.get(src));
                    } catch (IllegalAccessException e)
                        {throw new AssertionError(e);} 
                }
            }
        }
    }
 
    /** Read a value from the data fragment
     * @param fieldData the fragment to read from
     * @param fieldName the name of the field
     * @param fieldType the class of the field */
    private <T> T readValue(Element fieldData, String fieldName, Class<T> fieldType) {
        Object result = null;
        if (fieldType.isArray()) {

            if (fieldData != null) {
                Class<?> componentType = fieldType.getComponentType();
                List<Element> childNodes = XmlSupport.childElementsOf(fieldData);
                int length = childNodes.size();
                Object array = Array.newInstance(componentType, length);
                for (int i = 0; i < length; i++) {
                    Element element = (Element) childNodes.get(i);
                    Object value = readValue(element, fieldName, componentType);
                    Array.set(array, i, value);
                } 
                result = array;
            } 
  
        } else if (String.class.isAssignableFrom(fieldType)) {
            result = readString(fieldData); 
  
        } else if (XmlData.class.isAssignableFrom(fieldType)) {
            if (fieldData != null) {
                result = newInstance(fieldType);
                ((XmlData) result).readXml(fieldData); //recursive
            } 
  
        } else if (Element.class.isAssignableFrom(fieldType)) {
            result = readElement(fieldData);
  
        } else if (Document.class.isAssignableFrom(fieldType)) {
            result = readDocument(fieldData);
  
        } else if (Collection.class.isAssignableFrom(fieldType)) {
            //let this be taken care of elsewhere

        } else { //primitive types

            String valueImage = assumeAllFieldsRequired()
                                ? readRequiredString(fieldData) :   readString(fieldData); 

            result = simpleValueOf(valueImage, fieldName, fieldType);
        } 
   
        return (T) result;
    } 

    /** Read a value from the data fragment
     * @param fieldData the fragment to read from
     * @param fieldName the name of the field
     * @param fieldType the class of the field */
    private <T> T readValue(Attr fieldData, String fieldName, Class<T> fieldType) {
        String attrValue = fieldData.getValue();
        return simpleValueOf(attrValue, fieldName, fieldType);
    } 
  
    /** Read the contents of a node as a String
     * @param data an Element or null
     * @return the node's text or null */
    public static String readValue(Element data) {
        return (data == null) ? null : XmlSupport.valueOf(data);
    } 

    /** Set the contents of a node as a String
     * @param data an Element to write Text to
     * @param toValue the String to write to the <Text> node of data. */
    public static void setValueOf(Element data, String toValue) {
        XmlSupport.setValueOf(data, toValue);
    } 

    /** Set the contents of a node as a String;
     * alias for {@link #setValueOf} */
    public static void writeValue(Element data, String toValue)
        {setValueOf(data, toValue);} 
    
    /** Read a group of non-null node values
     * collected into a List of Strings
     * @param data an Element to read children of
     * @return a List of non-null Strings */ 
    public static List<String> readStringList(Element data) {
        ArrayList<String> values = new ArrayList<String>();

        if (data != null) {
            Iterator<Element> children = (XmlSupport.childElementsOf(data)).iterator();
            while (children.hasNext()) {
                Element child = children.next();
                String value = readString(child);
                if (value != null) {
                    values.add(value);
                } 
            } 
        } 

        return values;
    } 

    /** Read a group of non-null node values
     * collected into a List of Strings
     * @param data an Element to read children of
     * @param fieldName the node name of a collection field of String values
     * @return a List of non-null Strings */ 
    public static List<String> readStringList(Element data, String fieldName)
        {return readStringList(childOf(data, fieldName));} 
 
     /** Read a group of non-null node values collected into an array of Strings
      * @param data an Element to read values of
      * @return the Strings converted to a <span class="src">String[]</span>  */
     public static String[] readStrings(Element data) {
         List<String> values = readStringList(data);
         String[] result = new String[values.size()];
         values.toArray(result);
         return result;
     } 
  
     /** Read a group of non-null node values collected into an array of Strings
      * @param data an Element to read children of
      * @param fieldName the node name of a collection field of String values
      * @return the Strings converted to a <span class="src">String[]</span>  */
     public static String[] readStrings(Element data, String fieldName)
         {return readStrings(childOf(data, fieldName));} 

    /** Read the trimmed text of a named child element
     * @param data an <span class="src">Element</span> or null
     * @param field the local tag name to find the node of
     * @return the value of the field */
    public static String readString(Element data, String field) {
        return StringUtils.trimAll(readChildText(data, field));
    } 
 
    /** Read the trimmed text of an element
     * @param data an <span class="src">Element</span> or null
     * @return the trimmed text of the element */
    public static String readString(Element data)
        {return StringUtils.trimAll(readValue(data));} 

    /** Read the trimmed value of an attribute
     * @param data a non-null <span class="src">Attr</span>
     * @return the trimmed value of the attribute */
    public static String readString(Attr data)
        {return StringUtils.trimAll(data.getValue());} 

    /** Read the value of a child of the data
     * @param data a potential parent element to check for a child of
     * @param withName the optional local tag name of the child to 
     * @return the entire text of a named subelement of a data element
     * or a null String if the child does not exist. */
    public static String readChildText(Element data, String withName) {
        Element child = childOf(data, withName);
        return readValue(child);
    } 

    /** Safely return a single child of an <span class="src">Element</span>
     * with a local tag name, if it exists, or null if it doesn't.
     * @param data the root node to search from 
     * @param withName the optional local tag name of the child
     * (if non-<span class="src">null</span> or it is anything).
     * @return the result of calling <tt>XmlSupport.possibleChildOf</tt>
     * if <span class="src">data</span> is non-null,
     * null otherwise.
     * @see XmlSupport#possibleChildOf */
    public static Element childOf(Element data, String withName) {
        return (data == null) ? null : XmlSupport.possibleChildOf(data, withName);
    } 
 
    /** Safely return a single child of an <span class="src">Element</span>
     * with a local tag name, if it exists, or throw an AssertionError.
     * @param data the root node to search from 
     * @param withName the optional local tag name of the child
     * (if non-<span class="src">null</span> or it is anything).
     * @return the child found
     * @see XmlSupport#possibleChildOf */
    public static Element requiredChildOf(Element data, String withName) {
        Element child = childOf(data, withName);
        if (child == null) {
            throw new AssertionError("could not find a <"+withName
              +"/> child in <"+data.getTagName()+"/>");
        } 
        return child;
    } 
  
    /** Return a named attribute of an <span class="src">Element</span>,
     * if it exists, or throw an AssertionError.
     * @param data the element to search
     * @param withName the name of the attribute
     * @return the Attribute Node of <span class="src">data</span>
     * or throw an AssertionError if it's not found. */
    public static Attr requiredAttributeNodeOf(Element data, String withName) {
        Attr attr = data.getAttributeNode(withName);
        if (attr == null) {
            throw new AssertionError("could not find a \""+withName
              +"\" attribute in <"+data.getTagName()+"/>");
        } 
        return attr;
    } 

    /** Verify that a field name and value pair meet the minimum constraint 
     * of a non-empty value string after conversion from xml markup
     * @param field the local tag name
     * @param value the xml text value 
     * @throws AssertionError if <span class="src">value</span> is null or empty */
    public static void ensureNonEmptyField(String field, String value) {
        if (StringUtils.isEmpty(value)) {
            throw new AssertionError("empty value found for <"+field+"/>");
        } 
    } 

    /** Read an optional attribute or element
     * with a local tag name, if it exists
     * @param data the root element of the xml block
     * @param withName the local tag name of the desired attribute or element
     * @return the specified value or <span class="src">null</span> */
    public static String readOptionalAttributeOrElement(Element data, String withName) {
        return readAttributeOrElement(data, withName, false);
    } 

    /** Read a required attribute or element
     * with a local tag name, and verify its presence.
     * @param data the root element of the xml block
     * @param withName the local tag name of the desired attribute or element
     * @return the specified value, verified to be non-empty */
    public static String readRequiredAttributeOrElement(Element data, String withName) {
        return readAttributeOrElement(data, withName, true);
    } 

    /** Read an optional or required attribute or element
     * with a local tag name, and verify its presence.
     * @param data the root element of the xml block
     * @param withName the local tag name of the desired attribute or element
     * @param required verify that the value is found if <span class="src">true</span>
     * @return the specified value */
    public static String readAttributeOrElement(Element data, String withName, boolean required) {
        String value = null;
        Attr valueAttr = data.getAttributeNode(withName);
        if (valueAttr != null) {
            value = valueAttr.getValue();
        } 
        if (value == null) {
            value = readString(data, withName);
        } 
        if (required) {
            Verifier.check(StringUtils.notEmpty(value), "no attribute or element found for {0}", withName);
        } 
        return value;
    } 
  
    /** Read the trimmed text of a required child element
     * @exception AssertionError when no non-empty node is found
     * @param data a non-null <span class="src">Element</span>
     * @param withName the local tag name to find the node of
     * @return the value of the field */
    public static String readRequiredString(Element data, String withName) {
        Element child = requiredChildOf(data, withName);
        String s = StringUtils.trimAll(readValue(child));
        ensureNonEmptyField(withName, s);
        return s;
    } 

    /** Read the non-blank value of an Element
     * @exception AssertionError if no non-empty value is there to read
     * @param data a non-null element
     * @return the string value of the element */
    public static String readRequiredString(Element data) {
        String s = readString(data);
        ensureNonEmptyField(data.getTagName(), s);
        return s;
    } 
  
    /** Read an XML named attribute's trimmed non-empty value
     * @exception AssertionError when the attribute or its value is not found
     * @param withName the attribute to find. */
    public static String readRequiredAttribute(Element data, String withName) {
        Attr attr = requiredAttributeNodeOf(data, withName);  
        String value = readString(attr);
  
        if (StringUtils.isEmpty(value)) {
            throw new AssertionError("empty value found for \""+withName+"\" attribute in <"+data.getTagName()+"/>");
        } 
  
        return value;
    } 
  
    /** Read the control node out of a boolean value
     * @exception AssertionError when no non-empty node is found
     * @param data a non-null <tt>Element</tt>
     * @param field the local tag name to find the node of */
    public static boolean readBoolean(Element data, String field)
        {return parseBoolean(readRequiredString(data, field), false);} 
 
    /** Read the control node out of an int value
     * @exception AssertionError when no non-empty node is found
     * @param data a non-null <tt>Element</tt>
     * @param field the local tag name to find the node of */
    public static int readInt(Element data, String field)
        {return parseInt(readRequiredString(data, field), 0);} 
 
    /** Read the control node out of a double value
     * @exception AssertionError when no non-empty node is found
     * @param data a non-null <tt>Element</tt>
     * @param field the local tag name to find the node of */
    public static double readDouble(Element data, String field)
        {return parseDouble(readRequiredString(data, field), 0.0);} 
 
    /** Read an XML named attribute's exact non-blank value
     * @exception AssertionError when the attribute or its value is not found
     * @param attribute the attribute to find. */
    public static boolean readBooleanAttribute(Element data, String attribute)
        {return parseBoolean(readRequiredAttribute(data, attribute), false);} 
  
    /** Read an XML named attribute's exact non-blank value
     * @exception AssertionError when the attribute or its value is not found
     * @param attribute the attribute to find. */
    public static long readLongAttribute(Element data, String attribute)
        {return parseLong(readRequiredAttribute(data, attribute), 0);} 

    /** Read an XML named attribute's exact non-blank value
     * @exception AssertionError when the attribute or its value is not found
     * @param attribute the attribute to find. */
    public static int readIntAttribute(Element data, String attribute)
        {return parseInt(readRequiredAttribute(data, attribute), 0);} 
 
    /** Read an optional XML named attribute's exact non-blank value
     * or return <span class="src">defaultValue</span> if none exists.
     * @param attribute the attribute to find. */
    public static int readIntAttribute(Element data, String attribute, int defaultValue)
        {return parseInt(data.getAttribute(attribute), defaultValue);} 

    /** Read an XML named attribute's exact non-blank value
     * @exception AssertionError when the attribute or its value is not found
     * @param attribute the attribute to find. */
    public static double readDoubleAttribute(Element data, String attribute)
        {return parseDouble(readRequiredAttribute(data, attribute), 0);} 

    /** Read the control node out of a boolean
     * @param data an <tt>Element</tt> or null
     * @param field the local tag name to find the node of
     * @param defaultValue the default value to return if
     * no value is found */
    public static boolean readBoolean(Element data, String field, boolean defaultValue)
        {return parseBoolean(readString(data, field), defaultValue);} 
 
    /** Read the control node out of an int
     * @param data an <tt>Element</tt> or null
     * @param field the local tag name to find the node of
     * @param defaultValue the default value to return if
     * no value is found */
    public static int readInt(Element data, String field, int defaultValue)
        {return parseInt(readString(data, field), defaultValue);} 

    /** Read the control node out of a double
     * @param data an <tt>Element</tt> or null
     * @param field the local tag name to find the node of
     * @param defaultValue the default value to return if
     * no value is found */
    public static double readDouble(Element data, String field, double defaultValue)
        {return parseDouble(readString(data, field), defaultValue);} 

    /** Read a date child with default time information */
    public Date readDate(Element data, String field) {
        return simpleValueOf(readString(data, field), field, Date.class);
    } 

    /** Read a time child with a date for its calendar day */
    public Date readTime(Element data, String field)
        {return readDate(data, field);} 
 
    /** Read the first XML Element child of the child of data
     * with a tag name.
     * @param data the grandparent of the desired Element
     * @param field the local tag name of the child */
    public static Element readElement(Element data, String field)
        {return readElement(childOf(data, field));} 
 
    /** Read the first XML Element child of a node
     * @param data the parent Element
     * @return the result of calling <span class="src">XmlSupport.firstChildElementOf()</span>
     * if <span class="src">data</span> is non-null, null otherwise. */
    public static Element readElement(Element data) {
        Element result = null;
        if (data != null) {
            result = XmlSupport.firstChildElementOf(data);
        } 
        return result;
    } 
 
    /** Read the first XML Document Element child of the child of data
     * with a tag name.
     * @param data the grandparent of the desired Document Element
     * @param field the local tag name of the child */
    public static Document readDocument(Element data, String field)
        {return readDocument(childOf(data, field));} 
 
    /** Read the first XML Element child of a node
     * as wrapped in a Document Object.
     * @param data the parent Element
     * @return a new Document of the first child element
     * if there is one, null otherwise. */
    public static Document readDocument(Element data) {
        Document result = null;
        if (data != null) {
            Element docRoot = XmlSupport.firstChildElementOf(data);
  
            if (docRoot != null) {
                result = XmlSupport.newDocument(docRoot);
            } 

        } 
        return result;
    } 
 
    /** Read a String as a Boolean
     * @param image the String value to read: true, on, yes or false, off, no.
     * @param defaultValue the default value to return
     * when <span class="src">image</span> is empty or not recognized
     * @return the parsed value or defaultValue */
    public static boolean parseBoolean(String image, boolean defaultValue) {
        boolean value = defaultValue;
  
        if (StringUtils.notEmpty(image)) {
            String valueImage = image.toLowerCase();
  
            if (valueImage.equals("true") || valueImage.equals("on") || valueImage.equals("yes")) {
                value = true;
  
            } else if (valueImage.equals("false") || valueImage.equals("off") || valueImage.equals("no")) {
                value = false;
            } 
        } 
  
        return value;
    } 

    public static int parseInt(String digits, int defaultValue) {
        int value = defaultValue;
        if (StringUtils.notEmpty(digits)) {
            try {
                value = Integer.parseInt(digits);
            } catch (NumberFormatException e)
                {} 
        } 
        return value;
    } 

    public static long parseLong(String digits, long defaultValue) {
        long value = defaultValue;
        if (StringUtils.notEmpty(digits)) {
            try {
                value = Long.parseLong(digits);
            } catch (NumberFormatException e)
                {} 
        } 
        return value;
    } 

    public static double parseDouble(String digits, double defaultValue) {
        double value = defaultValue;
        if (StringUtils.notEmpty(digits)) {
            try {
                value = Double.parseDouble(digits);
            } catch (NumberFormatException e)
                {} 
        } 
        return value;
    } 
 
    /** Read the children of an element
     * as XmlData values
     * @param <T> the generic value type
     * @param toList the list to add instances found to
     * @param data   the parent <span class="src">Element</span>
     *        to read from, or <span class="src">null</span>
     * @param elementType the javabean class of the new instances
     *        to create 
     * @see #readChildren(Element, ValueFactory) */
    public static <T extends XmlData> void readChildren(Collection<T> toList,
      Element data, Class<T> elementType) {
        readChildren(toList, data, new XmlDataFactory<T>(elementType));
    } 
  
    /** Read the children of a tag name
     * as XmlData values
     * @param <T> the generic value type
     * @param toList the list to add instances found to
     * @param data   the parent <span class="src">Element</span>
     *        to read from, or <span class="src">null</span>
     * @param field  the tag name to search the parent elemet for
     * @param elementType the javabean class of the new instances
     *        to create 
     * @see #readChildren(Collection, Element, ValueFactory) */
    public static <T extends XmlData> void readChildren(Collection<T> toList,
      Element data, String field, Class<T> elementType) {
        readChildren(toList, data, field, new XmlDataFactory<T>(elementType));
    } 

    /** Read the children of an element
     * as values of a specified generic type
     * @param <T> the generic value type
     * @param toList the list to clear and add instances found to
     * @param data the parent <span class="src">Element</span>
     * to read from, or <span class="src">null</span>
     * @param constructor a <span class="src">Factory</span> instance
     * to invoke to construct values. 
     * @see #readChildren(Element, ValueFactory) */
    public static <T> void readChildren(Collection<T> toList,
      Element data, ValueFactory<T> constructor) {
        toList.clear();
 
        if (data != null) {
            Iterator<Element> children = (XmlSupport.childElementsOf(data)).iterator();
  
            while (children.hasNext()) {
                Element child = children.next();
                T value = constructor.createValue(child);
                if (value != null) {
                    toList.add(value);
                } 
            } 
        } 
    } 
 
    /* @param <T> the XmlData-subclassed value type
     * @param data an Element, possibly containing the element
     * @param fieldName the name of the field to read
     * @param type the type of value to read as
     * @return a newly constructed, eagerly-read instance, 
     * or <span class="src">null</span> if it is not found */
    public static <T extends XmlData> T readField(Element data,
      String fieldName, Class<T> type) {
        XmlDataFactory<T> constructor = new XmlDataFactory<T>(type);
        return readField(data, fieldName, constructor);
    } 
  
    /** @param <T> the value type
     * @param data an Element, possibly containing the element
     * @param fieldName the name of the field to read
     * @param constructor a <tt>ValueFactory</tt> instance whose
     * <tt>createValue</tt> method is called with the XML sub-element
     * @return a newly constructed, eagerly-read instance, 
     * or <span class="src">null</span> if it is not found */
    public static <T> T readField(Element data,
      String fieldName, ValueFactory<T> constructor) {
        T result = null;
  
        if (data != null) {
            Element child = childOf(data, fieldName);
  
            if (child != null) {
                result = constructor.createValue(child);
            } 
        } 
        return result;
    } 
  
    /** Read XML Element children of a node, if any
     * @param data the parent XML Element
     * @return the <span class="src">List</span> of children
     * of type <span class="src">Element</span> */
    public static List<Element> readChildElements(Element data)
        {return  XmlSupport.childElementsOf(data);} 
 
    /** Read XML Element children of a node
     * with a tag nam, if any
     * @param data the parent XML Element
     * @param field the tag name of the node whose children to read
     * @return the <span class="src">List</span> of children
     * of type <span class="src">Element</span>
     * @see #readChildElements(Element) */
    public static List<Element> readChildElements(Element data, String field) {
        return readChildElements(childOf(data, field));
    } 

    /** read the children of a named tag child element
     * into a potentially empty non-null Collection of xml data values
     * as specified by the method {@link ValueFactory#createValue(Element)}
     * @param <T> the generic value type
     * @param toList the list to add instances found to
     * @param data the parent <span class="src">Element</span>
     * to read from, or <span class="src">null</span>
     * @param field the tag name of a wrapper element of a collection
     * of values of the same type.
     * @param constructor a <span class="src">Factory</span> instance
     * to invoke to construct values. */
    public static <T> void readChildren(Collection<T> toList,
      Element data, String field, ValueFactory<T> constructor) {
        readChildren(toList, childOf(data, field), constructor);
    } 
 
    /** Read the children of an element
     * as instances of a specified generic type
     * @param <T> the generic value type
     * @param data the parent <span class="src">Element</span>
     * to read from, or <span class="src">null</span>
     * @param elementType type of object to create 
     * @return a possibly empty non-null List */
    public static <T extends XmlData> List<T> readChildren(Element data, Class<T> elementType) {
        ArrayList<T> result = new ArrayList<T>();
        readChildren(result, data, elementType); 
        return result;
    } 
 
    /** Read the children of an element
     * as new instances of a specified generic type
     * @param <T> the generic value type
     * @param data the parent <span class="src">Element</span>
     * to read from, or <span class="src">null</span>
     * @param field the tag name of the child to search the parent for 
     * @param elementType type of object to create 
     * @return a possibly empty non-null List 
     * @see #readChildren(Element, String, ValueFactory) */
    public static <T extends XmlData> List<T> readChildren(Element data,
      String field, Class<T> elementType) {
        ArrayList<T> result = new ArrayList<T>();
        readChildren(result, data, field, elementType); 
        return result;
    } 
 
    /** Read the children of an element
     * as values of a specified generic type
     * @param <T> the generic value type
     * @param data the parent <span class="src">Element</span>
     * to read from, or <span class="src">null</span>
     * @param constructor a <span class="src">Factory</span> instance
     * to invoke to construct values. 
     * @return a possibly empty non-null List */
    public static <T> List<T> readChildren(Element data, ValueFactory<T> constructor) {
        ArrayList<T> result = new ArrayList<T>();
        readChildren(result, data, constructor); 
        return result;
    } 
 
    /** Read the children of an element as values of a specified generic type
     * @param <T> the generic value type
     * @param data an Element to read children of
     *             potentially containing the element
     * @param field the tag name of the child to search the parent for 
     * @param constructor a <span class="src">Factory</span> instance
     * to invoke to construct values. 
     * @return a possibly empty non-null List */
    public static <T> List<T> readChildren(Element data,
      String field, ValueFactory<T> constructor) {
        ArrayList<T> result = new ArrayList<T>(); 
        readChildren(result, data, field, constructor); 
        return result;
    } 

    /** Read a float[] of the text nodes of a child with a tag name
     * @param data        an Element to read children of
     * @param field the tag name of the child to search the parent for 
     * @return the values as a float[] */
    public static float[] readFloats(Element data, String field)
        {return readFloats(childOf(data, field));} 

    /** Read a float[] of text nodes
     * @param data an Element to read children of
     * @return the values as a float[] */
    public static float[] readFloats(Element data) {
        List<Double> values = readChildren(data, new DoubleFactory());
        return ObjectUtils.toFloatArray(values);
    } 

    /** Read an int[] of the text nodes of a child with a tag name
     * @param data        an Element to read children of
     * @param field the tag name of the child to search the parent for 
     * @return the values as an int[] */
    public static int[] readInts(Element data, String field)
        {return readInts(childOf(data, field));} 

    /** Read an int[] of text nodes
     * @param data an Element to read children of
     * @return the values as an int[] */
    public static int[] readInts(Element data) {
        List<Integer> values = readChildren(data, new IntFactory());
        return ObjectUtils.toIntArray(values);
    } 
  
    /** Convenience method for creating an instance of a
     * class without complaining about CheckedExceptions.
     * @param c the class of T to create
     * @exception AssertionError if the instance cannot be created
     * @see Class#newInstance */
    public static <T> T newInstance(Class<T> c) {
        T result = null;
        try {
            result = c.newInstance();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
           throw new AssertionError(e);
        } 
        return result;
    } 
  
    /** Produce an enclosed markup block from this instance.
     * <p/>May include all the declared fields of native subclass instances.
     * You may choose to write out each field yourself with XmlSupport.
     * @exception AssertionError when a field is of an unsupported type 
     * @return a new element of <span class="src">inDocument</span>, not yet attached */
    public final Element toXml(String elementName, Document inDocument) {
        Element element = inDocument.createElement(elementName);
        writeToXml(element); //local behavior 
        return element;
    } 
 
    /** Write this instance out to a new markup document root.
     * @exception AssertionError if a field is of an unsupported type
     * @see #writeToXml 
     * @see #writeDeclaredFields
     * @param rootName the tag name of the root element
     * @return a new XML Document instance */
    public final Document toXmlDoc(String rootName) {
        Document doc = XmlSupport.newDocument();
        Element root = doc.createElement(rootName);
        doc.appendChild(root);
        writeToXml(root); //local behavior 
        return doc;
    } 
 
    /** Return this instance as an xml String
     * @param rootName the tag name of the root element
     * @return the XML output of a new document */
    public final String toXml(String rootName) {
        Document doc = toXmlDoc(rootName);
        return XmlSupport.outputOf(doc);
    } 
     
    /** Write this instance out to an enclosing markup block.
     * The default version will attempt to write the declared fields
     * of each native (non-Data) class to separate nested xml elements, 
     * unless there is an overriding <tt>useAttributesByDefault()</tt> call.
     * XmlData-typed fields will always be written as child <tt>Element</tt>s.
     * You may optionally use XmlSupport to write values
     * to the XML yourself, if you prefer.
     * @param parent the <span class="src">Element</span> to write to as a child.
     * @see #writeDeclaredFields
     * @see #toXml */
    public void writeToXml(Element parent) {
        writeDeclaredFields(parent); 
    } 
 
    /** Write a new markup document out to a file.
     * @param file the file to write the xml to 
     * @param rootName the tag name of the file's root element 
     * @see #writeToXml 
     * @see #toXml */
    public void writeToFile(File file, String rootName) throws IOException {
        Document doc = toXmlDoc(rootName);
        XmlSupport.writeXmlTo(file, doc);
    } 
 
    /** Write each of a Form's data fields to a parent,
     * as an attribute or child of the same name.
     * @see #getDataFields() 
     * @see #writeChild(Element, String, Object) */
    protected final void writeDeclaredFields(Element parent) {
        Field[] fields = getDataFields();
 
        try {
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                String fieldName = f.getName();
                Object fieldValue = f.get(this);
  
                if (useAttributesByDefault() && hasSimpleType(fieldValue)) {
                    writeAttribute(parent, fieldName, fieldValue);
  
                } else {
                    writeChild(parent, fieldName, fieldValue);
                } 
            } 
        } catch (IllegalAccessException e)
            {throw new AssertionError(e);} 
    } 
 
    /** Write a child of a given value to a parent.
     * @param parent the <span class="src">Element</span> to write to as a child.
     * @return the newly written element or <span class="src">null</span>
     * @see #addChildNode(String, Object, Element) */
    public Element writeChild(Element parent, String withName, int value)
        {return writeChild(parent, withName, new Integer(value));} 
  
    /** Write a child of a given value to a parent.
     * @param parent the <span class="src">Element</span> to write to as a child.
     * @return the newly written element or <span class="src">null</span>
     * @see #addChildNode(String, Object, Element) */
    public Element writeChild(Element parent, String withName, boolean value)
        {return writeChild(parent, withName, new Boolean(value));} 
  
    /** Write a child of a given value to a parent.
     * @param parent the <span class="src">Element</span> to write to as a child.
     * @return the newly written element or <span class="src">null</span>
     * @see #addChildNode(String, Object, Element) */
    public Element writeChild(Element parent, String withName, double value)
        {return writeChild(parent, withName, new Double(value));} 
  
    /** Write a child of a given value to a parent.
     * @param parent the <span class="src">Element</span> to write to as a child.
     * @param withName the tag name of the child, or null to derive one
     * @return the newly written element or <span class="src">null</span>
     * @see #addChildNode(String, Object, Element) */
    public Element writeChild(Element parent, String withName, Object value) {
        Element child = null;

        if (value != null) {
   
            if ((withName == null) && (value instanceof XmlData)) {
                withName = ((XmlData) value).getTag();
            } 
   
            if (withName == null) {
   
                if (value == null) {
                    withName = "child";
   
                } else {
                    withName = StringUtils.uncapitalize(StringUtils.classNameOf(value));
                } 
            } 
  
            child = addChildNode(withName, value, parent);
        } 
        return child;
    } 
   
    /** Write a new attribute key-value pair to a parent node.
     * @param parent the <span class="src">Element</span> to write the attribute to.
     * @param value a String to write as the attribute value, or null to skip it
     * @see #writeAttribute(Element, String, Object) */
    public static void writeAttribute(Element parent, String withName, String value) {
        if (value != null) {
            parent.setAttribute(withName, value);
        } 
    } 
 
    /** Write a new attribute key-value pair to a parent node.
     * @param parent the <span class="src">Element</span> to write the attribute to.
     * @param withName the name of the attribute
     * @see #writeAttribute(Element, String, String) */
    public void writeAttribute(Element parent, String withName, Object value) {
        String image = simpleImageOf(value);
        writeAttribute(parent, withName, image);
    } 
  
    /** Write a boolean attribute key-value pair to a parent node.
     * @param parent the <span class="src">Element</span> to write the attribute to.
     * @param withName the name of the attribute
     * @param value the boolean value to write to the parent
     * @see #writeAttribute(Element, String, String) */
    public void writeAttribute(Element parent, String withName, boolean value) 
        {writeAttribute(parent, withName, Boolean.toString(value));} 
 
    /** Write a int attribute key-value pair to a parent node.
     * @param parent the <span class="src">Element</span> to write the attribute to.
     * @param withName the name of the attribute
     * @param value the int value to write to the parent
     * @see #writeAttribute(Element, String, String) 
     * @see #writeChild(Element, String, int) */
    public void writeAttribute(Element parent, String withName, int value) 
        {writeAttribute(parent, withName, Integer.toString(value));} 
 
    /** Write a double value attribute key-value pair to a parent node.
     * @param parent the <span class="src">Element</span> to write the attribute to.
     * @param withName the name of the attribute
     * @param value the double value to write to the parent
     * @see #writeAttribute(Element, String, String) 
     * @see #writeChild(Element, String, double) */
    public void writeAttribute(Element parent, String withName, double value) 
        {writeAttribute(parent, withName, Double.toString(value));} 
 
    /** Return the local tag name of this Data instance's Element value
     * @return null; subclasses may override. */
    public String getTag()
        {return null;} 
  
    /** Write an array of XmlData values to an XML parent
     * @param parent the parent markup element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of XmlData instances or null */
    public void writeChildren(Element parent, String itemName, Object[] values) {
        if (values != null) {
            writeChildren(parent, itemName, Arrays.asList(values));
        } 
    } 
 
    /** Write a float[] value to an XML parent, as Float values
     * @param parent the parent markup element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of float values */
    public void writeChildren(Element parent, String itemName, float[] values)
        {writeChildren(parent, itemName, ObjectUtils.asList(values));} 

    /** Write an int[] value to an XML parent, as Integer values
     * @param parent the parent markup element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of int values */
    public void writeChildren(Element parent, String itemName, int[] values)
        {writeChildren(parent, itemName, ObjectUtils.asList(values));} 

    /** Write a unnamed sequence of data instances or
     * simple elements, each with its own item tag name
     * @param parent the parent markup element to write to
     * @param itemName the tag name of each nested Data instance
     * @param values   a collection of values or null */
    public void writeChildren(Element parent, String itemName, Collection<?> values) {
        if (values != null) {
            Iterator<?> itr = values.iterator();
  
            while (itr.hasNext()) {
                Object v = itr.next();
                writeChild(parent, itemName, v);
            } 
        } 
    } 
 

    /** Write an array of XmlData values to an XML parent
     * @param parent the parent markup element to write to
     * @param withName the tag name of the container element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of XmlData instances or null */
    public void writeChildren(Element parent, String withName, String itemName, Object[] values) {
        if (values != null) {
            writeChildren(parent, withName, itemName, Arrays.asList(values));
        } 
    } 
 
    /** Write a float[] value to a named container XML parent
     * @param parent the parent markup element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of float values */
    public void writeChildren(Element parent, String withName, String itemName, float[] values)
        {writeChildren(parent, withName, itemName, ObjectUtils.asList(values));} 

    /** Write an int[] value to a named container XML parent
     * @param parent the parent markup element
     * @param itemName the tag name of each nested Data instance
     * @param values   an array of int values */
    public void writeChildren(Element parent, String withName, String itemName, int[] values)
        {writeChildren(parent, withName, itemName, ObjectUtils.asList(values));} 

    /** Write out values in a Collection as child elements
     * of a new named container element, in iteration order.
     * @param parent the parent markup element to write to
     * @param withName the tag name of the container element
     * @param itemName the tag name of each nested Data instance
     * @param values   a collection of values or null */ 
    public void writeChildren(Element parent, String withName, String itemName, Collection<?> values) {
        if (values != null) {
            Element container = parent.getOwnerDocument().createElement(withName);
            writeChildren(container, itemName, values);
            parent.appendChild(container);
        } 
    } 
  
    /** Return whether a value should be written out
     * as simple attribute value.
     * @see #useAttributesByDefault 
     * @see #simpleImageOf */
    public boolean hasSimpleType(Object value)
        {return ((value != null) && isSimpleType(value.getClass()));} 
 
    /** Return whether a type represents a data
     * which can be represented as a simple string
     * @see #useAttributesByDefault */
    public boolean isSimpleType(Class<?> type)
        {return (String.class.isAssignableFrom(type)

            || Boolean.class.isAssignableFrom(type)
            || Number.class.isAssignableFrom(type)
            || Character.class.isAssignableFrom(type)

            || File.class.isAssignableFrom(type)
            || URL.class.isAssignableFrom(type)
            || Date.class.isAssignableFrom(type)

            || float.class.isAssignableFrom(type)
            || double.class.isAssignableFrom(type)

            || short.class.isAssignableFrom(type)
            || int.class.isAssignableFrom(type)
            || byte.class.isAssignableFrom(type)
            || long.class.isAssignableFrom(type)
            || char.class.isAssignableFrom(type)
            || boolean.class.isAssignableFrom(type)
 
            || Enum.class.isAssignableFrom(type));} 
  
    /** Return the short-string representation of a value
     * @return the short version of an object, or null */
    public String simpleImageOf(Object value) {
        String result = null;
 
        if (value != null) {
 
            if (value instanceof Date) {
                result = dateImageOf((Date) value);
 
            } else if (value instanceof Enum) {
                Enum enumValue = (Enum) value;
                result = enumValue.name();
 
            } else {
                result = value.toString();
            } 
        } 
 
        return result;
    }

    /** Read a String as the assumed type of a field
     * @param <T> the type of the field
     * @param valueImage the String value to read.
     * @param fieldName the name of the field to report
     * @param fieldType the Class of the field to read as */
    public <T> T simpleValueOf(String valueImage, String fieldName, Class<T> fieldType) {
        Object o = null;
        if (StringUtils.notEmpty(valueImage)) {
            if (int.class == fieldType || Integer.class == fieldType) {
                o = new Integer(parseInt(valueImage, 0));
            } else if (long.class == fieldType || Long.class == fieldType) {
                o = new Long(parseLong(valueImage, 0));
            } else if (boolean.class == fieldType || Boolean.class == fieldType) {
                o = new Boolean(parseBoolean(valueImage, false));
  
            } else if (double.class == fieldType || Double.class == fieldType) {
                o = new Double(parseDouble(valueImage, 0));
  
            } else if (float.class == fieldType || Float.class == fieldType) {
                o = new Float((float) parseDouble(valueImage, 0));

            } else if (short.class == fieldType || Short.class == fieldType) {
                o = new Short((short) parseInt(valueImage, 0));
            } else if (byte.class == fieldType || Byte.class == fieldType) {
                o = new Byte((byte) parseInt(valueImage, 0));
            } else if (char.class == fieldType || Character.class == fieldType) {
                o = new Character(valueImage.charAt(0));

            } else if (File.class == fieldType) {
                o = new File(valueImage);
            } else if (URL.class == fieldType) {
                try {
                    o = new URL(valueImage);
                } catch (MalformedURLException e) {
                    throw new AssertionError(e);
                }
  
            } else if (Date.class == fieldType) {
                o = dateValueOf(valueImage);
            } else if (String.class == fieldType) {
                o = valueImage;
  
            } else if (Enum.class.isAssignableFrom(fieldType)) {
                o = (valueImage == null) ? null : Enum.valueOf((Class) fieldType, valueImage);
  
            } else {
                throw new AssertionError("cannot read xml for "+fieldName
                   +": unsupported type: "+fieldType.getName());
            } 

        } else {
            o = defaultValueOf(fieldType);
        } 
        return (T) o;
    } 

    /** @return the format for dates, or null to use millisecond timestamps */
    public DateFormat getDateFormat()
        {return null;} 

    public final static SimpleDateFormat FULL_DATE_FORMAT
        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", java.util.Locale.US);

    /** @return the parsed date, read as a timestamp
     * when there is no date format
     * @see #getDateFormat */
    protected Date dateValueOf(String valueImage) {
        DateFormat format = getDateFormat();
        return (format == null) ? dateValueOfTimestamp(valueImage)
                                : parseDate(valueImage, format);
    } 
  
    /** @return a string in the date format if that
     * is non-null, a timestamp string otherwise
     * @see #getDateFormat
     * @see #timestampImageOf */
    protected String dateImageOf(Date value) {
        DateFormat format = getDateFormat();
        return (format == null) ? timestampImageOf(value) : format.format(value);
    } 
  
    /** Parse a raw String according to a DateFormat, or throw an error
     * @exception VimeoError if <tt>valueImage</tt>
     * did not parse according to <tt>format</tt>. */
    public static Date parseDate(String valueImage, DateFormat format) {
        try {
            return format.parse(valueImage);
  
        } catch (ParseException e)
            {throw new VimeoError(e);} 
    } 
  
    /* @param valueImage the number of milliseconds
     * since January 1, 1970, 00:00:00 GMT 
     * @return the Date that the milliseconds represent,
     * or the epoch if <tt>valueImage</tt> is malformed.
     * @see #timestampImageOf */
    public static Date dateValueOfTimestamp(String valueImage) {
        long timestamp = XmlData.parseLong(valueImage, 0);
        return new Date(timestamp);
    } 
 
    /* @return a String of decimal digits of the number of milliseconds
     * since January 1, 1970, 00:00:00 GMT.
     * @see #dateValueOfTimestamp */
    public static String timestampImageOf(Date date)
        {return String.valueOf(date.getTime());} 
  
    /** Return a default return value of the assumed type of a field
     * @param <T> the default return value type of the field
     * @param fieldType the Class of the field to read as
     * @return the zero value of a primitive type, null otherwise. */
    public <T> T defaultValueOf(Class<T> fieldType) { 
        Object o = null;
        if (int.class == fieldType) {
            o = new Integer(0);
        } else if (short.class == fieldType) {
            o = new Short((short) 0);
        } else if (long.class == fieldType) {
            o = new Long(0);
  
        } else if (boolean.class == fieldType) {
            o = new Boolean(false);
  
        } else if (double.class == fieldType) {
            o = new Double(0);
  
        } else if (float.class == fieldType) {
            o = new Float(0);
  
        } else if (char.class == fieldType) {
            o = new Character('\u0000');
        } 
        return (T) o;
    } 

    /** Create and append a childless element to a parent node
     * @return the new Element child */
    public Element addChild(Element parent, String nodeName) {
        Element child = parent.getOwnerDocument().createElement(nodeName);
        parent.appendChild(child);
        return child;
    } 
 
    /* Add a child element for a value to a parent.
     * @param nodeName the String name of the Element to create, which should
     * match the field name when a field is passed.
     * @param item the object to convert to a Node
     * @param toParent the element to append the new node to
     * @return the newly added Element node or null if item is null
     * @exception AssertionError if item is of an unsupported type */
    public Element addChildNode(String nodeName, Object item, Element toParent) {
        Element result = null;

        if (item != null) {
 
            if (hasSimpleType(item)) {
                result = leafNode(nodeName, simpleImageOf(item), toParent.getOwnerDocument());
                toParent.appendChild(result);
 
            } else if (item instanceof XmlData) {
                XmlData formData = (XmlData) item;
                result = addChild(toParent, nodeName);
                formData.writeToXml(result); //recursive call
 
            } else if (item instanceof Element) {
                Element nodeValue = XmlSupport.copy((Element) item, toParent.getOwnerDocument());
                result = addChild(toParent, nodeName);
                result.appendChild(nodeValue);
   
            } else if (item instanceof Document) {
                Element root = ((Document) item).getDocumentElement(); 
                result = addChildNode(nodeName, root, toParent);
 
            } else if (item instanceof Collection) {
                Collection<?> collection = (Collection<?>) item;
  
                if (writeEmptyCollections()
                  || (collection.size() > 0)) {
                    result = addChild(toParent, nodeName);
                    writeChildren(result, null, collection);
                } 

            } else if (item.getClass().isArray()) {
 
                ReflectedArrayList array = new ReflectedArrayList(item);
                result = addChildNode(nodeName, array, toParent);
 
            } else {
                String s = (item == null) ? "<null>" : item.getClass().getName();
                throw new AssertionError("cannot create xml for "+nodeName+": unsupported type: "+s);
            } 

        } 
        return result;
    } 

    /** Create a node with a name and an optional Text value.
     * @param withName the tag name of the new Element
     * @param value the Object whose String image to write
     * to the Element newly created. 
     * @param inDocument the Document to create a new node for
     * @return the new element, without text when <span class="src">value == null</span> */
    public static Element leafNode(String withName, Object value, Document inDocument) {
        Element result = inDocument.createElement(withName);

        if (value != null) {
            XmlSupport.setValueOf(result, value.toString());
        } 
        return result;
    } 
 
    /* Read-only List view of any array, primitive or not,
     * for writing arrays as collections. */
     private static class ReflectedArrayList extends AbstractList<Object> {
        private Object array;
 
        public ReflectedArrayList(Object array)
            {this.array = array;} 
 
        public int size()
            {return Array.getLength(array);} 
 
        public Object get(int index)
            {return Array.get(array, index);} 
 
        public Object set(int index, Object value) //noop
            {return null;} 

        public Object[] toArray() //unsupported
            {return null;} 

        public int indexOf(Object o) //noop
            {return -1;} 
        
        public boolean contains(Object o) //noop
            {return false;} 
 
    } 

    /** Generic adapter interface for custom xml value types.
     * Allows type-safe, inline, type-independent value creation
     * on top of idiomatic use of {@link XmlData#readField} */
    public interface ValueFactory<T> {
        public T createValue(Element data);
    } // Factory 
  
    /** Factory subclass source for
     * data as a java.lang.String.
     * @see #createValue(Element) */
    public static class StringFactory implements ValueFactory<String> {
        public String createValue(Element data)
            {return readString(data);} 
    } // StringFactory 
 
    /** Factory subclass source for
     * data as a XmlData-derived javabean.
     * @see #createValue(Element) */
    public static class XmlDataFactory<T extends XmlData> implements ValueFactory<T> {
        private final Class<T> dataType;
 
        public XmlDataFactory(Class<T> dataType)
            {this.dataType = dataType;} 
 
        /** Read the data out of an Element
         * and construct a new instance.
         * @param data the Element to read from
         * @return a new instance */
        public T createValue(Element data) {
            T value = newInstance(dataType);
            value.readXml(data);
            return value;
        } 
   
    } // Factory 
  
    /** Factory subclass source for
     * data as a java.lang.Double.
     * @see #createValue(Element) */
    public static class DoubleFactory implements ValueFactory<Double> {
        public Double createValue(Element data)
            {return new Double(parseDouble(readString(data), 0));} 
    } // DoubleFactory 

    /** Factory subclass source for
     * data as a java.lang.Integer.
     * @see #createValue(Element) */
    public static class IntFactory implements ValueFactory<Integer> {
        public Integer createValue(Element data)
            {return new Integer(parseInt(readString(data), 0));} 
    } // IntFactory 

    /** Factory subclass source for a
     * java.io.File instance. 
     * @see #createValue(Element) */
    public static class FileFactory implements ValueFactory<File> {
        public File createValue(Element data)
            {return new File(XmlData.readRequiredString(data));} 
    } // FileFactory 
  
    /** Factory subclass source for a
     * java.net.URL instance. 
     * @see #createValue(Element) */
    public static class UrlFactory implements ValueFactory<URL> {
        /** @throws AssertionError if the value is not a valid URL. */
        public URL createValue(Element data) { 
            try {
                return new URL(XmlData.readRequiredString(data));
  
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            } 
        } 
    } // UrlFactory 
 
} // XmlData
