/*
 * Runs KMeansRunner and LDARunner end to end on small generated folders and checks what they print
 * to standard output. Each folder holds text files for three topics with distinct word sets, built
 * by corpus. The stdout helper swaps System.out while a runner's main executes and restores it
 * afterwards. The test without a training folder starts the runner in a child JVM, so its exit
 * code can be checked without ending the test JVM.
 */
package ac.uk.susx.jack.tag.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunnerTest {

    private static final String[] TOPICS = {
            "football goal striker league match", "bank shares stocks market interest", "cancer patient tumour chemotherapy"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes count documents of each topic into a new folder. */
    private String corpus(String name, int count) throws IOException {
        File dir = tmp.newFolder(name);
        for (int t = 0; t < TOPICS.length; t++) {
            for (int i = 0; i < count; i++) {
                // Files are named topic-index.txt, e.g. 1-0.txt, and each ends with "doc" plus its
                // index so no two files in a folder match.
                FileUtils.writeStringToFile(new File(dir, t + "-" + i + ".txt"), TOPICS[t] + " doc" + i, "UTF-8");
            }
        }
        return dir.getPath();
    }

    private static String stdout(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            // Restored in finally so a failing runner does not leave later tests writing into the
            // buffer.
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void kMeansRunReportsCentresAndEachTestFolder() throws IOException {
        // The training folder has 9 files; test folder a has 3 and b has 6, and -f 100 gives
        // 100-element vectors.
        String[] args = {"-tr", corpus("train", 3), "-ts", corpus("a", 1), "-ts", corpus("b", 2), "-k", "2", "-f", "100"};

        String[] lines = stdout(() -> KMeansRunner.main(args)).split("\n");

        int centres = 0;
        int i = Arrays.asList(lines).indexOf("Cluster Centers: ") + 1;
        // Centre lines follow the "Cluster Centers: " header and start with "["; each must hold
        // 100 comma-separated values.
        for (; lines[i].startsWith("["); i++, centres++) {
            assertEquals(100, lines[i].split(",").length);
        }
        assertEquals(2, centres);
        // Test folders are reported in argument order, so the expected file counts are 3, then 6.
        for (int files : new int[]{3, 6}) {
            int count = 0;
            double percent = 0;
            // For each folder the per-cluster counts must add up to its file count, and the
            // percentages must add up to 100.
            for (; i < lines.length && lines[i].contains("Count: "); i++) {
                count += Integer.parseInt(lines[i].replaceAll(".*Count: ", ""));
            }
            for (; i < lines.length && lines[i].contains("Percentage: "); i++) {
                percent += Double.parseDouble(lines[i].replaceAll(".*Percentage: ", ""));
            }
            assertEquals(files, count);
            assertEquals(100, percent, 1e-9);
        }
    }

    @Test
    public void kMeansRunWithoutTrainingFolderIsRefused() throws Exception {
        // Uses the same java binary and classpath as the current JVM, with no arguments at all.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), KMeansRunner.class.getName())
                .redirectErrorStream(true).start();
        String out = IOUtils.toString(run.getInputStream(), "UTF-8");

        assertEquals(1, run.waitFor());
        assertTrue(out, out.contains("The following option is required: [-tr | --train]"));
        assertTrue(out, out.contains("Usage:"));
        // A "\tat " line would mean a stack trace was printed instead of only the message and
        // usage text.
        assertFalse(out, out.contains("\tat "));
    }

    @Test
    public void ldaRunPrintsFitAndTopicsOfEveryDocument() throws IOException {
        String[] args = {"-tr", corpus("docs", 2), "-k", "2", "-i", "5"};

        String out = stdout(() -> LDARunner.main(args));

        assertTrue(out, out.contains("log-likelihood: "));
        assertTrue(out, out.contains("perplexity: "));
        // Matches lines such as "0-1.txt [0.4,0.6]"; single digits suffice because there are 3
        // topics and 2 files each.
        Matcher doc = Pattern.compile("(?m)^\\d-\\d\\.txt \\[(.*)\\]$").matcher(out);
        int docs = 0;
        for (; doc.find(); docs++) {
            String[] weights = doc.group(1).split(",");
            assertEquals(2, weights.length);
            // With k = 2 each document gets two topic weights, which must sum to 1 within 1e-6.
            assertEquals(1, Double.parseDouble(weights[0]) + Double.parseDouble(weights[1]), 1e-6);
        }
        // Three topics times two files gives six documents.
        assertEquals(6, docs);
    }

    @Test
    public void ldaReadDataKeepsAtMostTheVocabularySize() throws IOException {
        // Every feature vector must have exactly 3 elements, the vocabulary size passed to
        // readData.
        for (Row row : LDARunner.readData(new File(corpus("docs", 1)), 3).select("features").collect()) {
            assertEquals(3, ((Vector) row.get(0)).size());
        }
    }
}
