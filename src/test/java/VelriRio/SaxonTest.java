/*
 * Runs the saxon command line in a separate JVM with the same Java home and classpath, collecting
 * its exit code and standard error lines in a Run. One good transformation is done once for the
 * whole class, and two tests check its output file and its stderr. A third run, with a broken
 * stylesheet, checks the warning and error reports and the exit code.
 */
package VelriRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the command line, VelriRio.saxon, in a child JVM, since Saxon's doTransform calls System.exit on failure.
 */
public class SaxonTest {
    /**
     * A class-wide folder, so files from the one-time setup stay available to every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    static File xml;
    static File out;
    static Run good;

    /** Exit code and stderr lines of one run. */
    static class Run {
        int code;
        List<String> err;
    }

    static File write(String name, String text) throws Exception {
        File f = new File(folder.getRoot(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * All runs write to the same stderr.txt, which each run replaces, so calls must not overlap.
     */
    static Run saxon(String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "VelriRio.saxon"));
        command.addAll(Arrays.asList(args));
        File err = new File(folder.getRoot(), "stderr.txt");
        // Stdout also goes to a file, so the child never blocks on an unread pipe; the result
        // itself is written through -o.
        Process p = new ProcessBuilder(command).redirectError(err).redirectOutput(new File(folder.getRoot(), "stdout.txt")).start();
        Run run = new Run();
        // waitFor returns only after the child exits, so the stderr file is complete when it is
        // read.
        run.code = p.waitFor();
        run.err = Files.readAllLines(err.toPath(), StandardCharsets.UTF_8);
        return run;
    }

    @BeforeClass
    public static void transformOnce() throws Exception {
        xml = write("in.xml", "<books><book>Dune</book></books>");
        File xsl = write("good.xsl", "<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
                + "<xsl:param name=\"title\"/><xsl:template match=\"/\">"
                + "<xsl:message>Count 2 &amp; <b x=\"1\">bold</b></xsl:message>"
                + "<list title=\"{$title}\"><xsl:copy-of select=\"books/book\"/></list>"
                + "</xsl:template></xsl:stylesheet>");
        out = new File(folder.getRoot(), "out.xml");
        // Arguments use the -s:, -xsl: and -o: forms, and title=Hello passes the stylesheet
        // parameter.
        good = saxon("-s:" + xml, "-xsl:" + xsl, "-o:" + out, "title=Hello");
    }

    @Test
    public void transformsFileWithParameter() throws Exception {
        assertEquals(0, good.code);
        String result = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        // Only the ending is compared, so whatever the serializer writes first, such as a
        // declaration, is ignored.
        assertTrue(result, result.endsWith("<list title=\"Hello\"><book>Dune</book></list>"));
    }

    @Test
    public void printsEachMessageAsOneTag() {
        // The text is escaped once as it arrives and the message's own markup goes out as written.
        assertEquals(Arrays.asList("<m>Count 2 &amp; <b x=\"1\">bold</b></m>"), good.err);
    }

    @Test
    public void reportsWarningAndErrorThenExits() throws Exception {
        // An XSLT 1.0 stylesheet draws a warning before the syntax error is found.
        File bad = write("bad.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
                + "<xsl:template match=\"/\"><xsl:value-of select=\"1 +\"/></xsl:template></xsl:stylesheet>");
        Run run = saxon("-s:" + xml, "-xsl:" + bad);
        // Exit code 2 is expected after the compile failure; the trailing .* lets further stderr
        // lines follow the error report.
        assertEquals(2, run.code);
        String err = String.join("\n", run.err);
        assertTrue(err, err.matches("(?s)<m s=\"1\" l=\"1\" p=\"\\d+\" f=\"[^\"]*\">Running an XSLT 1.0 stylesheet .*</m>\n"
                + "<m s=\"3\" l=\"2\" p=\"\\d+\" f=\"" + Pattern.quote(bad.getAbsolutePath()) + "\" c=\"XPST0003\">XPath syntax error .*\n"
                + "    Unexpected token \"&lt;eof&gt;\" in path expression</m>\n.*"));
    }
}
