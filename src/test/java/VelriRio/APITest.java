/*
 * Exercises API the way a host program would: import a stylesheet by path, store parameters under
 * namespace, name and kind, then call transformToURI, which is expected to return the output
 * length or -1 on failure. Each test builds its own API and input files, and error reports are
 * read from the MyListener held by the API's factory.
 */
package VelriRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;

import net.sf.saxon.trans.XPathException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives API as a host program does: import a stylesheet, store parameters, transform to a file.
 */
public class APITest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so names such as
     * in.xml can repeat across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File write(String name, String text) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String stylesheet(String body) {
        return "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
                + "<xsl:param name=\"title\"/><xsl:template match=\"/\">" + body + "</xsl:template></xsl:stylesheet>";
    }

    @Test
    public void transformAppliesParametersAndReturnsLength() throws Exception {
        API api = new API();
        api.importStylesheet(write("t.xsl", stylesheet("<r t=\"{$title}\"/>")).getPath());
        api.setParameter("", "title", "Hello", "STRING");
        // Omitting the declaration matters because the comparison below expects the file to hold
        // exactly the result element and nothing before it.
        api.setParameter("", "omit-xml-declaration", "yes", "OUTPUT");
        File out = new File(folder.getRoot(), "out.xml");
        long length = api.transformToURI(write("in.xml", "<a/>").getPath(), out.getPath());
        assertEquals("<r t=\"Hello\"/>", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(out.length(), length);
    }

    @Test
    public void failedTransformRemovesOnlyTheFileItCreated() throws Exception {
        API api = new API();
        api.importStylesheet(write("t.xsl", stylesheet("<r/>")).getPath());
        // missing.xml is never written, so both transforms fail; a target that did not exist
        // beforehand must be gone afterwards, while one that already existed must remain.
        String missing = new File(folder.getRoot(), "missing.xml").getPath();
        File created = new File(folder.getRoot(), "created.xml");
        assertEquals(-1, api.transformToURI(missing, created.getPath()));
        assertFalse(created.exists());
        File existing = write("existing.xml", "old");
        assertEquals(-1, api.transformToURI(missing, existing.getPath()));
        assertTrue(existing.exists());
    }

    @Test
    public void compileErrorIsReportedAndKept() throws Exception {
        API api = new API();
        // The cast only succeeds if the factory's error listener is a MyListener; its errors list
        // holds one formatted string per report.
        MyListener listener = (MyListener) api.factory.getErrorListener();
        File in = write("in.xml", "<a/>");
        File bad = write("bad.xsl", stylesheet("<xsl:value-of select=\"1 +\"/>"));
        api.importStylesheet(bad.getPath());
        assertEquals(-1, api.transformToURI(in.getPath(), new File(folder.getRoot(), "out.xml").getPath()));
        assertEquals(1, listener.errors.size());
        assertTrue(listener.errors.get(0), listener.errors.get(0).matches("(?s)<m s=\"3\" l=\"2\" p=\"\\d+\" f=\"" + Pattern.quote(bad.getAbsolutePath()) + "\" c=\"XPST0003\">.*</m>"));
    }

    @Test
    public void saxonCodeOfAWrappedExceptionIsReportedWithItsCause() throws Exception {
        MyListener listener = new MyListener();
        XPathException parse = new XPathException("Error reported by XML parser", new Exception("bad byte"));
        parse.setErrorCode("SXXP0003");
        // The outer exception carries no code, so the expected c attribute comes from the wrapped
        // XPathException, and the text joins the outer message with the innermost cause's message,
        // leaving out the middle one.
        listener.fatalError(new TransformerException("Parse failed", parse));
        listener.error(new XPathException("No detail", "SXXP0003"));
        // fatalError is expected to give s="3" and error s="2"; neither exception has a location,
        // so no l, p or f attributes appear.
        assertEquals(Arrays.asList("<m s=\"3\" c=\"SXXP0003\">Parse failed: bad byte</m>",
                "<m s=\"2\" c=\"SXXP0003\">No detail</m>"), listener.errors);
    }

    @Test
    public void parameterStoreSetsOverwritesAndRemoves() {
        // Entries are keyed by namespace, name and kind, so these four calls leave three entries:
        // the fourth replaces the first.
        API api = new API();
        api.setParameter("", "title", "A", "STRING");
        api.setParameter("urn:x", "title", "B", "STRING");
        api.setParameter("", "title", "C", "OUTPUT");
        api.setParameter("", "title", "D", "STRING");
        assertEquals("D", api.getParameter("", "title", "STRING"));
        assertEquals("B", api.getParameter("urn:x", "title", "STRING"));
        assertEquals("C", api.getParameter("", "title", "OUTPUT"));
        // The first removal finds the entry and returns true, the second finds nothing; the other
        // keys stay untouched.
        assertTrue(api.removeParameter("urn:x", "title", "STRING"));
        assertFalse(api.removeParameter("urn:x", "title", "STRING"));
        assertNull(api.getParameter("urn:x", "title", "STRING"));
        assertEquals("D", api.getParameter("", "title", "STRING"));
    }
}
