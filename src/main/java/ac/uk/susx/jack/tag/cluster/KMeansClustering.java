/*
 * Wraps Spark's two k-means APIs: the RDD-based MLlib one for training, scoring and loading
 * models, and the DataFrame-based ml one for training. The methods share no state, and error works
 * on MLlib models such as the ones the first train and loadModel return.
 */
package ac.uk.susx.jack.tag.cluster;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.clustering.KMeans;
import org.apache.spark.mllib.clustering.KMeansModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;

public class KMeansClustering extends AbstractClustering {

    public KMeansClustering() {
        super("KMeans Clustering");
    }

    /**
     * Trains with the RDD-based MLlib KMeans, where clusters is k and iters is the maximum number
     * of iterations.
     */
    public KMeansModel train(JavaRDD<Vector> data, int clusters, int iters) {
        return KMeans.train(data.rdd(), clusters, iters);
    }

    public org.apache.spark.ml.clustering.KMeansModel train(DataFrame data, int clusters) {
        // Only k is set, so the ml defaults apply, including reading the vectors from a column
        // named features.
        org.apache.spark.ml.clustering.KMeans kmeans = new org.apache.spark.ml.clustering.KMeans().setK(clusters);
        return kmeans.fit(data);
    }

    public double error(KMeansModel model, JavaRDD<Vector> data) {
        return model.computeCost(data.rdd());
    }

    public KMeansModel loadModel(JavaSparkContext context, String modelPath) {
        return KMeansModel.load(context.sc(), modelPath);
    }
}
