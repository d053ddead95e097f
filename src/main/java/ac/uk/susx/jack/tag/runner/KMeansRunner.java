package ac.uk.susx.jack.tag.runner;

import ac.uk.susx.jack.tag.cluster.KMeansClustering;
import ac.uk.susx.jack.tag.data.TFIDF;

import com.beust.jcommander.Parameter;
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

/**
 * TODO - Complete this class if kmeans is needed
 */
public class KMeansRunner {

    /**
     * Args for input streams from the command line
     */
    public class Inputs {
        //Training and testing file
        @Parameter(names = {"-ts", "--test"}, description = "Directories of test documents")
        private List<String> testDocs = Lists.newArrayList();
        /**
         * required = true makes JCommander reject argument lists that lack -tr.
         */
        @Parameter(names = {"-tr", "--train"}, description = "Training documents directory", required = true)
        private String trainDir = null;

        // kmeans args
        @Parameter(names = {"-k", "--centres"}, description = "Number of clusters centres")
        private int k = 3;

        // tfidf args
        @Parameter(names = {"-f", "--features"}, description = "Number of tfidf features to use")
        private int feats = 0;

    }

    public static void main(String[] args) {
        String trainloc = "/Volumes/External/Phd-LDA/Experiment-5/combined-cleaned";
        File[] testLoc = new File[]{
                new File("/Volumes/External/Phd-LDA/Experiment-5/cancer_DOID_162_D2_cleaned_3000"),
                new File("/Volumes/External/Phd-LDA/Experiment-5/immune_system_disease_DOID_2914_D2_cleaned"),
                new File("/Volumes/External/Phd-LDA/Experiment-5/gastrointestinal_system_disease_DOID_77_D2_cleaned")
        };
        String out = "/Volumes/BackupHD/Phd-LDA/Experiment-4/rddtest.txt";

        // parameters for tfidf
        int features = 50;

        // parameters for kmeans
        int k = 3;

        boolean feats = false;

        File input = new File(trainloc);
        TFIDF tfidf = new TFIDF();
        KMeansClustering kmeans = new KMeansClustering();

        try {
            List<DataFrame> testData = Lists.newArrayList();

            // column holding the hashed tf vector
            int col = 3;

            // The frame gains name (0), document (1) and tokens (2), and hashing adds features at
            // index 3, which predict reads through col.
            JavaRDD<Row> sData = TFIDF.readData(input, "txt");
            DataFrame dft = TFIDF.tokenise(TFIDF.basicDataFrame(sData, TFIDF.basicSchema()), "document", "tokens");

            // The test frames reuse this HashingTF, so their vectors share the same
            // 10000-dimensional space as the training vectors.
            HashingTF tf = TFIDF.tf("tokens", "features", 10000);
            DataFrame df = tf.transform(dft);

            // Each test directory becomes its own frame and is reported separately below.
            for (File f : testLoc) {
                testData.add(tf.transform(
                        TFIDF.tokenise(
                                TFIDF.basicDataFrame(
                                        TFIDF.readData(f, "txt"), TFIDF.basicSchema())
                                , "document", "tokens")));
            }

            System.out.println(df.toString());

            // Clusters raw hashed term counts with no IDF weighting, using a literal k of 3.
            KMeansModel model = kmeans.train(df, 3);
            Vector[] centers = model.clusterCenters();

            System.out.println("Cluster Centers: ");
            for (Vector center : centers) {
                System.out.println(center);
            }

            for (DataFrame frame : testData) {
                // collectAsList pulls every test row into the driver.
                predict(model, frame.collectAsList(), col);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows per predicted cluster, keyed by the cluster index as a string. Counts {0:6, 1:3,
     * 2:1} give a total of 10 and 60, 30 and 10 percent. An empty list prints nothing, so there is
     * no division by zero.
     */
    public static void predict(KMeansModel model, List<Row> rows, int col) {
        Map<String, Integer> map = Maps.newHashMap();

        for (Row row : rows) {
            // The value at col must be an mllib Vector, otherwise the cast throws.
            int pred = model.predict((Vector) row.get(col));
            if (map.containsKey(String.valueOf(pred))) {
                map.put(String.valueOf(pred), map.get(String.valueOf(pred)) + 1);
            } else {
                map.put(String.valueOf(pred), 1);
            }
        }
        int total = 0;
        // HashMap iteration order is unspecified, so classes may print in any order.
        for (String s : map.keySet()) {
            System.out.println("Class: " + s + " " + "Count: " + map.get(s));
            total += map.get(s);
        }
        for (String s : map.keySet()) {
            System.out.println("Class: " + s + " " + "Percentage: " + (double) map.get(s) / total * 100);
        }
    }
}
