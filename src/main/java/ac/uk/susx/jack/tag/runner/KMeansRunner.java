/*
 * Runs k-means from the command line. Options are parsed into Inputs, and txt files from the
 * training directory and from each test directory are read, tokenised and hashed into term-count
 * vectors. An ml k-means model is fitted to the training vectors and its centres are printed. The
 * documents in each test directory are then assigned to clusters and summarised as counts and
 * percentages. LDARunner also uses parse.
 */
package ac.uk.susx.jack.tag.runner;

import ac.uk.susx.jack.tag.cluster.KMeansClustering;
import ac.uk.susx.jack.tag.data.TFIDF;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.clearspring.analytics.util.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.ml.clustering.KMeansModel;
import org.apache.spark.ml.feature.HashingTF;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

public class KMeansRunner {

    /**
     * Args for input streams from the command line
     */
    public class Inputs {
        //Training and testing file
        @Parameter(names = {"-ts", "--test"}, description = "Directories of test documents")
        private List<String> testDocs = Lists.newArrayList();
        /**
         * With no default, a missing -tr makes parsing fail, and parse turns that into usage
         * output and an exit.
         */
        @Parameter(names = {"-tr", "--train"}, description = "Training documents directory", required = true)
        private String trainDir = null;

        // kmeans args
        @Parameter(names = {"-k", "--centres"}, description = "Number of clusters centres")
        private int k = 3;

        // tfidf args
        @Parameter(names = {"-f", "--features"}, description = "Number of tfidf features to use")
        private int feats = 10000;

    }

    public static void main(String[] args) {
        // Inputs is an inner class, so it needs a KMeansRunner instance to be created.
        Inputs inputs = parse(new KMeansRunner().new Inputs(), args);
        String trainloc = inputs.trainDir;
        String out = "/Volumes/BackupHD/Phd-LDA/Experiment-4/rddtest.txt";

        // parameters for tfidf
        int features = inputs.feats;

        // parameters for kmeans
        int k = inputs.k;

        boolean feats = false;

        File input = new File(trainloc);
        TFIDF tfidf = new TFIDF();
        KMeansClustering kmeans = new KMeansClustering();

        try {
            List<DataFrame> testData = Lists.newArrayList();

            // column holding the hashed tf vector
            int col = 3;

            // Only files ending in txt directly inside the directory are read; subdirectories are
            // not searched.
            JavaRDD<Row> sData = TFIDF.readData(input, "txt");
            DataFrame dft = TFIDF.tokenise(TFIDF.basicDataFrame(sData, TFIDF.basicSchema()), "document", "tokens");

            // The test frames reuse this HashingTF, so their vectors share the same
            // features-dimensional space as the training vectors.
            HashingTF tf = TFIDF.tf("tokens", "features", features);
            DataFrame df = tf.transform(dft);

            // Each test directory becomes one frame, built the same way as the training frame;
            // with no -ts option the list stays empty and nothing is predicted.
            for (String f : inputs.testDocs) {
                testData.add(tf.transform(
                        TFIDF.tokenise(
                                TFIDF.basicDataFrame(
                                        TFIDF.readData(new File(f), "txt"), TFIDF.basicSchema())
                                , "document", "tokens")));
            }

            // Prints the frame's column names and types, not its rows.
            System.out.println(df.toString());

            // Clusters raw hashed term counts with no IDF weighting into k clusters.
            KMeansModel model = kmeans.train(df, k);
            Vector[] centers = model.clusterCenters();

            System.out.println("Cluster Centers: ");
            for (Vector center : centers) {
                System.out.println(center);
            }

            for (DataFrame frame : testData) {
                // collectAsList pulls every test row to the driver; col 3 is the features column,
                // after name, document and tokens.
                predict(model, frame.collectAsList(), col);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses args into inputs. A missing or malformed option prints the message and the usage, and
     * exits with status 1.
     */
    static <T> T parse(T inputs, String[] args) {
        JCommander commander = new JCommander(inputs);
        try {
            commander.parse(args);
        } catch (ParameterException e) {
            System.err.println(e.getMessage());
            commander.usage();
            // Because of this exit, the return below is reached only when all options parsed.
            System.exit(1);
        }
        return inputs;
    }

    public static void predict(KMeansModel model, List<Row> rows, int col) {
        Map<String, Integer> map = Maps.newHashMap();

        for (Row row : rows) {
            // Counts are keyed by the cluster index as a string; for predictions 0, 0, 1, 0 the
            // map ends as {0=3, 1=1}.
            int pred = model.predict((Vector) row.get(col));
            if (map.containsKey(String.valueOf(pred))) {
                map.put(String.valueOf(pred), map.get(String.valueOf(pred)) + 1);
            } else {
                map.put(String.valueOf(pred), 1);
            }
        }
        int total = 0;
        // HashMap order is unspecified, so classes may print in any order; an empty row list
        // prints nothing and never divides.
        for (String s : map.keySet()) {
            System.out.println("Class: " + s + " " + "Count: " + map.get(s));
            total += map.get(s);
        }
        for (String s : map.keySet()) {
            // The cast makes the division real-valued: with counts 3 and 1 and a total of 4, this
            // prints 75.0 and 25.0.
            System.out.println("Class: " + s + " " + "Percentage: " + (double) map.get(s) / total * 100);
        }
    }
}
