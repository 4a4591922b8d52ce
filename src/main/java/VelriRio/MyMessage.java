package VelriRio;

import java.util.ArrayList;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.trans.XPathException;

/**
 * Buffers the content of xsl:message calls and prints it to the error stream as tagged XML.
 */

public class MyMessage implements Receiver {
    /**
     * Buffer for the text of the message as it is emitted.
     */
    String message;

    /**
     * Pipeline during XML generation.
     */
    PipelineConfiguration pipe;

    /**
     * System ID (filename, etc.) of the source document.
     */
    String sysId;

    /**
     * Properties passed at the start of the current message document.
     */
    int documentProperties;

    /**
     * Stack keeping track of open elements.
     */
    ArrayList<String> tagHistory = new ArrayList<String>();

    /**
     * Stores which configuration is being used during XML generation.
     *
     * @param pipeline the current pipeline during XML generation.
     */
    public void setPipelineConfiguration(PipelineConfiguration pipeline) {
        pipe = pipeline;
    }

    /**
     * Retrieves pipeline during XML generation.
     *
     * @return the current pipeline during XML generation.
     */
    public PipelineConfiguration getPipelineConfiguration() {
        return pipe;
    }

    /**
     * Sets the system ID to a valid filename, URL, etc.
     *
     * @param systemId the system ID of the input file for transformation, if it exists.
     */
    public void setSystemId(String systemId) {
        sysId = systemId;
    }

    /**
     * Starts the receiver at Saxon's request (nothing happens at start).
     *
     * @throws XPathException applicable XSLT error
     */
    public void open() throws XPathException {}

    /**
     * Initialises receiver at Saxon's request (the passed value is stored and the message buffer is cleared).
     *
     * @param properties properties of the generated document
     * @throws XPathException applicable XSLT error
     */
    public void startDocument(int properties) throws XPathException {
        documentProperties = properties;
        // Each message begins with an empty buffer; the += calls below rely on it not being null.
        message = "";
    }

    /**
     * Ends document and prints to the console at Saxon's request.
     *
     * @throws XPathException applicable XSLT error
     */
    public void endDocument() throws XPathException {
        // Only the text content is escaped when appended; element, attribute and comment markup
        // built by the other callbacks goes out as written.
        System.err.println("<m>" + message + "</m>");

        // Clearing the buffer means any content arriving before the next startDocument would be
        // appended to "null".
        message = null;
    }

    /**
     * Records that an unparsed entity is being passed by Saxon (unused).
     *
     * @param name name of the entity
     * @param systemId system ID of the entity
     * @param publicId public system ID of the entity
     * @throws XPathException applicable XSLT error
     */
    public void setUnparsedEntity(String name, String systemId, String publicId) throws XPathException {}

    /**
     * Begins a new tag at Saxon's request.
     *
     * @param nameCode name code of the tag
     * @param typeCode type code of the tag (unused)
     * @param locationId the location if available (unused)
     * @param properties properties of the tag (unused)
     * @throws XPathException applicable XSLT error
     */
    public void startElement(int nameCode, int typeCode, int locationId, int properties) throws XPathException {
        // The display name is pushed onto tagHistory so endElement can write the matching closing
        // tag, as endElement takes no name.
        String tag = pipe.getController().getNamePool().getDisplayName(nameCode);
        message += "<" + tag;
        tagHistory.add(tag);
    }

    /**
     * Supplies a namespace at Saxon's request to use in the current tag.
     *
     * @param nsCode namespace code of the namespace
     * @param locationId the location if available (unused)
     * @throws XPathException applicable XSLT error
     */
    public void namespace(int nsCode, int locationId) throws XPathException {
        String declaredPrefix = pipe.getController().getNamePool().getPrefixFromNamespaceCode(nsCode);
        // An empty prefix denotes the default namespace, written as plain xmlns.
        message += " xmlns" + (declaredPrefix.equals("") ? "" : ":" + declaredPrefix) + "=\"" +
                pipe.getController().getNamePool().getURIFromNamespaceCode(nsCode) + "\"";
    }

    /**
     * Supplies a qualified name, type code, and string value at Saxon's request to add an attribute to the current
     * tag.
     *
     * @param nameCode name code of the attribute
     * @param typeCode type code of the attribute (unused)
     * @param value string value of the attribute
     * @param locationId the location if available (unused)
     * @param properties properties of the attribute (unused)
     * @throws XPathException applicable XSLT error
     */
    public void attribute(int nameCode, int typeCode, CharSequence value, int locationId, int properties) throws
            XPathException {
        // Attributes use Clark names, {uri}local, unlike the display names used for elements, and
        // values are inserted unescaped.
        message += " " + pipe.getController().getNamePool().getClarkName(nameCode) + "=\"" + value + "\"";
    }

    /**
     * Indicates the start of a tag's content at Saxon's request.
     *
     * @throws XPathException applicable XSLT error
     */
    public void startContent() throws XPathException {
        // Namespaces and attributes must all arrive before this call, since they are appended
        // inside the still-open start tag.
        message += ">";
    }

    /**
     * Closes the current tag at Saxon's request.
     *
     * @throws XPathException applicable XSLT error
     */
    public void endElement() throws XPathException {
        // Closes the most recently opened element; an endElement with no open element throws
        // IndexOutOfBoundsException.
        message += "</" + tagHistory.get(tagHistory.size() - 1) + ">";
        tagHistory.remove(tagHistory.size() - 1);
    }

    /**
     * Adds text to the current tag at Saxon's request.
     *
     * @param text text to be added
     * @param locationId the location if available (unused)
     * @param properties properties of the text (unused)
     * @throws XPathException applicable XSLT error
     */
    public void characters(CharSequence text, int locationId, int properties) throws XPathException {
        message += MyListener.escapeEntities(text.toString());
    }

    /**
     * Inserts a processing instruction at Saxon's request.
     *
     * @param target target of the PI
     * @param data data supplied with the PI
     * @param locationId the location if available (unused)
     * @param properties properties of the PI (unused)
     * @throws XPathException applicable XSLT error
     */
    public void processingInstruction(String target, CharSequence data, int locationId, int properties) throws
            XPathException {
        message += "<?" + target + " " + data + "?>";
    }

    /**
     * Inserts a comment at Saxon's request.
     *
     * @param text contents of the comment
     * @param locationId the location if available (unused)
     * @param properties properties of the comment (unused)
     * @throws XPathException applicable XSLT error
     */
    public void comment(CharSequence text, int locationId, int properties) throws XPathException {
        message += "<!--" + text + "-->";
    }

    /**
     * Ends receiver at Saxon's request (nothing happens at end).
     *
     * @throws XPathException applicable XSLT error
     */
    public void close() throws XPathException {}

    /**
     * Returns the system ID of the transformed file.
     *
     * @return system ID of the input file
     */
    public String getSystemId() {
        return sysId;
    }

    /**
     * Declares whether we need to keep track of schema types.
     *
     * @return whether type annotations should be used
     */
    public boolean usesTypeAnnotations() {
        // False tells Saxon this receiver needs no schema type annotations.
        return false;
    }
}
