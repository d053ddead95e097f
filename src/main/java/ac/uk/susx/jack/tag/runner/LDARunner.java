package ac.uk.susx.jack.tag.runner;

import ac.uk.susx.jack.tag.cluster.LDAClustering;
import ac.uk.susx.jack.tag.data.TFIDF;

import com.beust.jcommander.Parameter;

import java.io.File;
import java.io.IOException;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.ml.clustering.LDAModel;
import org.apache.spark.ml.feature.CountVectorizer;
import org.apache.spark.ml.feature.CountVectorizerModel;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

public class LDARunner {

    /**
     * Args for the LDA run from the command line
     */
    public class Inputs {
        @Parameter(names = {"-tr", "--train"}, description = "Documents directory", required = true)
        private String trainDir = null;

        @Parameter(names = {"-k"}, description = "Number of topics")
        private int k = 3;

        @Parameter(names = {"-i", "--iterations"}, description = "Number of iterations")
        private int iters = 10;

        @Parameter(names = {"-a", "--alpha"}, description = "Document concentration, used as 1+a")
        private double a = 0.1;

        @Parameter(names = {"-b", "--beta"}, description = "Topic concentration, used as 1+b")
        private double b = 0.1;

        @Parameter(names = {"-v", "--vocab"}, description = "Vocabulary size")
        private int vocab = 10000;
    }

    public static void main(String[] args) {
        Inputs inputs = KMeansRunner.parse(new LDARunner().new Inputs(), args);
        DataFrame data = readData(new File(inputs.trainDir), inputs.vocab);
        if (data == null) {
            return;
        }
        CompositeModel<LDAModel> result = train(data, inputs.k, inputs.iters, inputs.a, inputs.b);
        for (Row row : result.data().select("name", "topicDistribution").collect()) {
            System.out.println(row.get(0) + " " + row.get(1));
        }
    }

    /**
     * a and b are passed as 1+a and 1+b, so a = 0.1 gives a concentration of 1.1. The likelihood
     * and perplexity below are measured on the training data itself.
     */
    public static CompositeModel<LDAModel> train(DataFrame data, int k, int iters, double a, double b) {
        LDAClustering lda = new LDAClustering();

        LDAModel model = lda.train(data, k, 1+a, 1+b, iters);

        System.out.println("log-likelihood: " + model.logLikelihood(data));
        System.out.println("perplexity: " + model.logPerplexity(data));

        // transform adds a per-document topicDistribution column, and that frame is returned with
        // the model.
        DataFrame dftr = model.transform(data);

        return new CompositeModel<>(dftr, model);
    }

    /**
     * Returns null when reading the directory fails, so callers must check before use.
     */
    public static DataFrame readData(File documentDir, int vocabSize) {
        try {
            // read in a collection of documents as strings
            JavaRDD<Row> sData = TFIDF.readData(documentDir, "txt");
            // turn the collection into a dataframe with filename, document and tokens (word vector) columns
            DataFrame dft = TFIDF.tokenise(TFIDF.basicDataFrame(sData, TFIDF.basicSchema()), "document", "text");

            // count the words in each document
            // the filter removes minimum word counts
            // note the minTF filter is for a minimum word count within each doc
            // then minDF is for how many times that word must be seen in any doc to survive
            // set them all to zero to keep them all
            CountVectorizer cv = new CountVectorizer().setMinTF(0).setMinDF(0).setVocabSize(vocabSize).setInputCol("text").setOutputCol("features");
            // The vocabulary keeps at most vocabSize of the most frequent terms across the corpus.
            // Vector index i counts the i-th vocabulary term.
            CountVectorizerModel cvm = cv.fit(dft);

            // now generate data frame in proper format for MLlib
            return cvm.transform(dft);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
