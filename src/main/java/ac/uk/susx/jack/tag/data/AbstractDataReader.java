package ac.uk.susx.jack.tag.data;

import ac.uk.susx.jack.tag.context.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.ml.feature.Tokenizer;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

public abstract class AbstractDataReader {

    /**
     * Reads from the filesystem and creates a rdd consisting of
     * file names and document text
     * @param inputPath
     * the input path to read from as a File object
     * @param suffixes
     * extensions accepted
     * @return
     * A rdd with filename and document as fields
     * @throws IOException
     */
    public static JavaRDD<Row> readData(File inputPath, String ... suffixes) throws IOException {
        // Every file's text is held in driver memory before parallelising, so the whole corpus
        // must fit in the driver heap.
        List<Row> rows = new ArrayList<>();
        // false means subdirectories are not visited. Suffixes are extensions without the dot,
        // e.g. "txt".
        Iterator<File> files = FileUtils.iterateFiles(inputPath, suffixes, false);
        while (files.hasNext()) {
            File file = files.next();
            // The whole file is read as UTF-8. An unreadable file throws IOException and abandons
            // the whole read.
            String str = FileUtils.readFileToString(file, "UTF-8");
            // Field order is name then document, matching basicSchema.
            rows.add(RowFactory.create(file.getName(), str));
        }
        // An empty directory gives an empty RDD rather than an error.
        return Context.context().parallelize(rows);
    }

    /**
     * Neither column is nullable, so rows with a null name or document fail when the frame is
     * used.
     */
    public static StructType basicSchema() {
        return new StructType(new StructField[]{
            new StructField("name", DataTypes.StringType, false, Metadata.empty()),
            new StructField("document", DataTypes.StringType, false, Metadata.empty())
        });
    }


    public static DataFrame basicDataFrame(JavaRDD<Row> rows, StructType schema) {
        return Context.sqlContext().createDataFrame(rows, schema);
    }

    /**
     * Tokenises according to Spark
     * @param data
     * input data
     * @param inputCol
     * column for token
     * @param outputCol
     * column for tokenised
     * @return
     * dataframe with tokenised column
     */
    public static DataFrame tokenise(DataFrame data, String inputCol, String outputCol) {
        // The Spark Tokenizer lowercases and splits on whitespace, so punctuation stays attached
        // to words.
        Tokenizer tokenizer = new Tokenizer().setInputCol(inputCol).setOutputCol(outputCol);
        return tokenizer.transform(data);
    }
}
