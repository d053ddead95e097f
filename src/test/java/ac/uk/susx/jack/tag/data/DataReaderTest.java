/*
 * Tests the TFIDF helpers that read a folder into rows, tokenise the text and add hashed
 * term-frequency and IDF-weighted feature columns. The first test checks which files are read and
 * how text is split. The second checks the column layout and the IDF weights on a small corpus.
 */
package ac.uk.susx.jack.tag.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ac.uk.susx.jack.tag.context.Context;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.spark.mllib.feature.HashingTF;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataReaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsOnlySuffixedFilesOfTheFolderAndTokenises() throws IOException {
        // Only a.txt should be read; b.md has another suffix and c.txt sits in a subfolder.
        File dir = tmp.newFolder("docs");
        FileUtils.writeStringToFile(new File(dir, "a.txt"), "Hello World\tAgain", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "b.md"), "other suffix", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "sub/c.txt"), "in a subfolder", "UTF-8");

        DataFrame df = TFIDF.tokenise(TFIDF.basicDataFrame(TFIDF.readData(dir, "txt"), TFIDF.basicSchema()), "document", "tokens");
        List<Row> rows = df.collectAsList();

        assertEquals(1, rows.size());
        assertEquals("a.txt", rows.get(0).getString(0));
        assertEquals("Hello World\tAgain", rows.get(0).getString(1));
        // Tokens are lower-cased and split on both the space and the tab.
        assertEquals(Arrays.asList("hello", "world", "again"), rows.get(0).getList(2));
        // A folder with no matching files yields an empty result rather than an error.
        assertEquals(0, TFIDF.readData(tmp.newFolder("empty"), "txt").count());
    }

    @Test
    public void tfIdfWeighsTermsByTheDocumentsHoldingThem() {
        List<Row> docs = Arrays.asList(
                RowFactory.create("1", "common rare rare"),
                RowFactory.create("2", "common two"),
                RowFactory.create("3", "common two"),
                RowFactory.create("4", "common four"));

        // Each row holds a name and a document text, and terms are hashed into 1000 buckets.
        DataFrame df = new TFIDF().tfIdf(Context.context().parallelize(docs), 1000);

        assertArrayEquals(new String[]{"name", "document", "tokens", "features", "idfFeatures"}, df.columns());
        Vector weights = (Vector) df.collectAsList().get(0).get(4);
        HashingTF hashing = new HashingTF(1000);
        // Spark's IDF is log((m + 1) / (df + 1)); "common" is in all four documents, so log(5 / 5)
        // = 0.
        assertEquals(0.0, weights.apply(hashing.indexOf("common")), 1e-9);
        // "rare" is in one of the four documents, so its IDF is log(5 / 2), and it occurs twice in
        // document 1.
        assertEquals(2 * Math.log(5.0 / 2), weights.apply(hashing.indexOf("rare")), 1e-9);
    }
}
