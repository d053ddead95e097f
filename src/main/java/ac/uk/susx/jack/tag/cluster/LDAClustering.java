/*
 * Trains LDA topic models with Spark in two ways: indexDocuments turns word-count vectors into the
 * (id, vector) corpus that the MLlib train takes, while the other train fits the DataFrame-based
 * ml LDA directly. load reads back a saved MLlib distributed model.
 */
package ac.uk.susx.jack.tag.cluster;

import java.util.Random;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.ml.clustering.LDAModel;
import org.apache.spark.mllib.clustering.DistributedLDAModel;
import org.apache.spark.mllib.clustering.EMLDAOptimizer;
import org.apache.spark.mllib.clustering.LDA;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

public class LDAClustering extends AbstractClustering {


    public LDAClustering() {
        super("LDA Clustering");
    }

    /**
     * Creates a pair document-term matrix with sequential unique ids
     * @param data
     * rdd of document word counts
     * @return
     * A PairRDD with an index and matrix entry e.g (0, [1.0, 0.0, 2.0])
     */
    public JavaPairRDD<Long, Vector> indexDocuments(JavaRDD<Vector> data) {
        JavaPairRDD<Long, Vector> corpus =
                JavaPairRDD.fromJavaRDD(data.zipWithIndex().map(
                        new Function<Tuple2<Vector, Long>, Tuple2<Long, Vector>>() {
                            @Override
                            public Tuple2<Long, Vector> call(Tuple2<Vector, Long> doc_id) {
                                // zipWithIndex yields (vector, index), and swapping gives (index,
                                // vector), the form LDA.run takes, with ids 0, 1, 2 and so on in
                                // RDD order.
                                return doc_id.swap();
                            }
                        }
                ));
        // Cached so the repeated passes of training reuse the indexed pairs instead of recomputing
        // the zip.
        corpus.cache();
        return corpus;
    }

    public DistributedLDAModel train(JavaPairRDD<Long, Vector> corpus, final int k, final double alpha, final double beta, final int iters) {
        org.apache.spark.mllib.clustering.LDAModel model = new LDA()
                .setK(k)
                .setAlpha(alpha)
                .setBeta(beta)
                .setMaxIterations(iters)
                .setCheckpointInterval(10)
                .setOptimizer(new EMLDAOptimizer())
                .run(corpus);
        // The cast holds because the EM optimizer produces a distributed model; with another
        // optimizer it would fail.
        return (DistributedLDAModel) model;
    }

    public LDAModel train(DataFrame data, final int k, final double alpha, final double beta, final int iters) {
        // A new random seed on each call means two fits on the same data can give different
        // topics; alpha and beta are single values applied to every topic, and the vectors come
        // from the features column.
        org.apache.spark.ml.clustering.LDA lda = new org.apache.spark.ml.clustering.LDA()
                .setK(k)
                .setDocConcentration(alpha)
                .setTopicConcentration(beta)
                .setMaxIter(iters)
                .setSeed(new Random().nextLong())
                .setFeaturesCol("features");
        return lda.fit(data);
    }

    public DistributedLDAModel load(JavaSparkContext context, String modelPath) {
        return DistributedLDAModel.load(context.sc(), modelPath);
    }
}
