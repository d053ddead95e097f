package ac.uk.susx.jack.tag.data;

import ac.uk.susx.jack.tag.context.Context;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.ml.feature.HashingTF;
import org.apache.spark.ml.feature.IDF;
import org.apache.spark.ml.feature.IDFModel;
import org.apache.spark.ml.feature.Tokenizer;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

public class TFIDF extends AbstractDataReader {

    /**
     * Each token is hashed to an index modulo numFeatures. Distinct words can share a slot, so a
     * small value such as 50 merges many words together.
     */
    public static HashingTF tf(String inputCol, String outputCol, int numFeatures) {
        return new HashingTF()
                .setInputCol(inputCol) // this is the input col from which the words come
                .setOutputCol(outputCol) // this will be output to a new dataframe
                .setNumFeatures(numFeatures);
    }

    public static IDF idf(String inputCol, String outputCol) {
        return new IDF().setInputCol(inputCol).setOutputCol(outputCol);
    }

    /**
     * Turns a collection of documents into tf-idf document vectors
     * @param documents
     * rows of filename, document
     * @param features
     * number of hashed tf features
     * @return
     * a dataframe name, document, tokens, tf vector, idf vector
     */
    public DataFrame tfIdf(JavaRDD<Row> documents, int features) {
        // Rows must be (name, document) in that order to fit basicSchema.
        DataFrame data = Context.sqlContext().createDataFrame(documents, basicSchema());

        // Tokenize the documents
        Tokenizer tokeniser = new Tokenizer().setInputCol("document").setOutputCol("tokens");
        DataFrame tokenisedData = tokeniser.transform(data);

        // Term freq
        HashingTF tf = tf("tokens", "features", features);
        DataFrame tfFeatures = tf.transform(tokenisedData);

        // Inverse Document Freq on TF
        IDF idf = idf("features", "idfFeatures");
        // IDF is fitted on the same documents it transforms. With 4 documents, a term in all 4
        // gets log(5/5) = 0 and a term in 1 gets log(5/2) ≈ 0.92.
        IDFModel idfModel = idf.fit(tfFeatures);

        // The columns are name, document, tokens, features, idfFeatures.
        return idfModel.transform(tfFeatures);
    }



}
