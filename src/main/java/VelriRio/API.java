package VelriRio;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.TransformerFactoryImpl;

/**
 * Applies XSLT stylesheets to XML files through Saxon, with stylesheet parameters and output properties.
 */

public class API {
    /**
     * The Saxon TransformerFactoryImpl class, supplying the XSLT parser.
     */
    protected TransformerFactoryImpl factory = new TransformerFactoryImpl();

    /**
     * The stylesheet to be used in the transform operation, set by calling importStylesheet with a String path to a valid XSL file.
     *
     * @see API.importStylesheet
     */
    protected StreamSource inputXSL;

    /**
     * The compiled XSL to be applied to the XML, set by the transform operation.
     */
    protected Templates templates;

    /**
     * The transformer built by the TransformerFactoryImpl object to apply the stylesheets and transform the XML.
     */
    protected Transformer transformer;

    /**
     * Holds global parameters and properties passed to transformers, keyed by mode, then namespace, then name.
     */
    protected HashMap<String,HashMap<String,HashMap<String,String>>> parameters;

    /**
     * Creates appropriate factory and parameters HashMap.
     */
    public API() {
        // Errors reported while compiling stylesheets through this factory go to a MyListener,
        // which prints and records each one.
        factory.setErrorListener(new MyListener());
        // Nested as mode, then namespace URI, then name to value; setParameter creates missing
        // levels on demand.
        parameters = new HashMap<String,HashMap<String,HashMap<String,String>>>();
    }

    /**
     * Points the transformer factory to a stylesheet for use in a future transformToURI operation.
     *
     * @param stylesheet    a String of the path to a valid XSL file.
     * @return              whether the stylesheet source could be created without exceptions.
     *
     * @see API.transformToURI
     */
    public boolean importStylesheet(String stylesheet) {
        try {
            // Constructing the source only wraps the path, so a missing or unreadable stylesheet
            // is not detected here but when transformToURI compiles it.
            inputXSL = new StreamSource(new File(stylesheet));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets a parameter to transform.
     *
     * @param namespace URI of the parameter's associated namespace, or "" if no such association.
     * @param name      name of the parameter.
     * @param value     value of the parameter.
     * @param mode      STRING if the parameter is an element of the XSL document, OUTPUT for an output property.
     * @return          whether the parameter was successfully set.
     */
    public boolean setParameter(String namespace, String name, String value, String mode) {
        // Each missing level is created with the first entry put into it, so no mode or namespace
        // map is ever left empty by this method; a repeated name overwrites its earlier value.
        if (parameters.containsKey(mode)) {
            if (parameters.get(mode).containsKey(namespace)) {
                parameters.get(mode).get(namespace).put(name, value);
            } else {
                HashMap<String,String> newParam = new HashMap<String,String>();
                newParam.put(name, value);
                parameters.get(mode).put(namespace, newParam);
            }
        } else {
            HashMap<String,String> newParam = new HashMap<String,String>();
            newParam.put(name, value);
            HashMap<String,HashMap<String,String>> newNamespace = new HashMap<String,HashMap<String,String>>();
            newNamespace.put(namespace, newParam);
            parameters.put(mode,newNamespace);
        }
        // Every path above stores the value, so the result is always true.
        return true;
    }

    /**
     * Retrieves the value of a parameter.
     *
     * @param namespace URI of the parameter's associated namespace, or "" if no such association.
     * @param name      name of the parameter.
     * @param mode      STRING if the parameter is an element of the XSL document, OUTPUT for an output property.
     * @return          the value of the parameter, or null if the name is not set in an existing mode and namespace.
     */
    public String getParameter(String namespace, String name, String mode) {
        // Each level is read without a presence check, so a mode or namespace that was never set
        // throws NullPointerException instead of returning null; only a missing name in an
        // existing namespace yields null.
        return parameters.get(mode).get(namespace).get(name);
    }

    /**
     * Removes a parameter from the transformation properties.
     *
     * @param namespace URI of the parameter's associated namespace, or "" if no such association.
     * @param name      name of the parameter.
     * @param mode      STRING if the parameter is an element of the XSL document, OUTPUT for an output property.
     * @return          whether the parameter was successfully removed.
     */
    public boolean removeParameter(String namespace, String name, String mode) {
        // The value is read before removal and compared with what remove returns, so a present
        // name gives true and a missing one false; lookup on a missing mode or namespace throws as
        // in getParameter.
        return getParameter(namespace,name,mode) != null &&
                getParameter(namespace,name,mode).equals(parameters.get(mode).get(namespace).remove(name));
    }

    /**
     * Applies the imported XSL file to an input XML file and saves the result to a given path.
     *
     * @param xml  a String of the path to an XML file to be transformed into a file.
     * @param uri  a String of an absolute or relative path to where the transformed file should be stored; will be
     *             overwritten if it exists and is writable and created (and subsequently deleted on failure) if it
     *             does not exist.
     * @return     the length in bytes of the successfully transformed file, or -1 if the transformation failed.
     *
     * @see API.importStylesheet
     */
    public long transformToURI(String xml, String uri) {
        boolean delete = false;

        // File only wraps the path; whether it exists is checked next.
        File output = new File(uri);

        // If the output file does not yet exist, create it. Set a flag to delete unless the file is successfully transformed.
        if (!output.exists()) {
            try {
                output.createNewFile();
                // Only a file this call made is deleted on failure; a file that already existed is
                // left in place.
                delete = true;
            } catch (IOException ex) {
                // Returning here happens before any stylesheet is compiled, so nothing needs
                // deleting.
                return -1;
            }
        }

        try {
            // The stylesheet is compiled afresh on every call, so parameter changes and a newly
            // imported stylesheet take effect each time; with no imported stylesheet the source is
            // null.
            templates = factory.newTemplates(inputXSL);
            transformer = templates.newTransformer();

            // Parameters are applied to the new transformer in hash order, so no order between
            // entries can be relied on.
            Iterator<Map.Entry<String,HashMap<String,HashMap<String,String>>>> pairsModes = parameters.entrySet().iterator();

            while (pairsModes.hasNext()) {
                Map.Entry<String,HashMap<String,HashMap<String,String>>> modes = pairsModes.next();
                String mode = modes.getKey().toString();

                Iterator<Map.Entry<String,HashMap<String,String>>> pairsNamespaces = modes.getValue().entrySet().iterator();
                while (pairsNamespaces.hasNext()) {
                    Map.Entry<String,HashMap<String,String>> namespaces = pairsNamespaces.next();
                    String namespace = namespaces.getKey();

                    Iterator<Map.Entry<String,String>> pairsNameValues = namespaces.getValue().entrySet().iterator();
                    while (pairsNameValues.hasNext()) {
                        Map.Entry<String,String> nameValues = pairsNameValues.next();
                        String name = nameValues.getKey().toString();
                        String value = nameValues.getValue().toString();

                        // Names are passed in Clark notation; "{}name" is the form for a parameter
                        // with no namespace, but an output property in braces is taken as an
                        // extension, so a standard one goes by its plain name. Modes other than
                        // STRING and OUTPUT are stored but ignored here.
                        if (mode.equals("STRING")) {
                            transformer.setParameter("{" + namespace + "}" + name, value);
                        } else if (mode.equals("OUTPUT")) {
                            transformer.setOutputProperty((namespace.equals("") ? "" : "{" + namespace + "}") + name, value);
                        }
                    }
                }
            }

            transformer.transform(new StreamSource(new File(xml)), new StreamResult(output));
            // The length is read after transform returns, once the result has been written to the
            // file.
            return output.length();
        } catch (TransformerException e) {
            if (delete) {
                output.delete();
            }
            return -1;
        }
    }
}
