/*
 * Runs Saxon's command-line transform, swapping in a factory whose configuration reports errors
 * through MyListener and routes xsl:message output to MyMessage.
 */
package VelriRio;

import net.sf.saxon.Transform;
import net.sf.saxon.TransformerFactoryImpl;

public class saxon extends Transform {
    public static void main(String[] args) {
        new saxon().scan(args);
    }

    public void scan(String[] args) {
        super.doTransform(args, "java net.sf.saxon.Transform");
    }

    @Override
    public void setFactoryConfiguration(boolean schemaAware, String classNameForTransformerFactory) throws RuntimeException {
        super.setFactoryConfiguration(schemaAware, classNameForTransformerFactory);
        config.setErrorListener(new MyListener());
        // The emitter is named by class name, so this string must match MyMessage's
        // package-qualified name.
        config.setMessageEmitterClass("VelriRio.MyMessage");
        try {
            // Built after the configuration changes above so that the factory uses them.
            factory = new TransformerFactoryImpl(config);
        } catch (Throwable t) {}
    }
}
