/*
 * Tests the k-means and LDA wrappers on tiny in-memory data from the shared Spark context. The
 * k-means test checks the fitted centres, the cost from error, and that loadModel reads back a
 * model written by save. The LDA test checks that indexDocuments pairs each document with its
 * position, then trains, saves and reloads a topic model. Saved models go under a JUnit temporary
 * folder that is deleted after each test.
 */
package ac.uk.susx.jack.tag.cluster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ac.uk.susx.jack.tag.context.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.clustering.DistributedLDAModel;
import org.apache.spark.mllib.clustering.KMeansModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import scala.Tuple2;

public class ClusteringTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void kMeansFindsSeparatedCentresAndTheirCost() throws Exception {
        // Two well-separated pairs of points, so with k = 2 each pair must form its own cluster.
        JavaRDD<Vector> points = Context.context().parallelize(Arrays.asList(
                Vectors.dense(0, 0), Vectors.dense(0, 1), Vectors.dense(10, 10), Vectors.dense(10, 11)));
        KMeansClustering kmeans = new KMeansClustering();

        KMeansModel model = kmeans.train(points, 2, 20);
        Vector[] centres = model.clusterCenters();
        // The order of centres in the model is not fixed, so they are sorted by first coordinate
        // before being compared.
        Arrays.sort(centres, (a, b) -> Double.compare(a.apply(0), b.apply(0)));

        // Each centre is the mean of its pair, e.g. ((0,0) + (0,1)) / 2 = (0, 0.5).
        assertArrayEquals(new double[]{0, 0.5}, centres[0].toArray(), 1e-9);
        assertArrayEquals(new double[]{10, 10.5}, centres[1].toArray(), 1e-9);
        // Each point is 0.5 from its centre, a squared distance of 0.25, so four points give a
        // cost of 1.0.
        assertEquals(4 * 0.25, kmeans.error(model, points), 1e-9);

        String path = tmp.getRoot() + "/kmeans";
        model.save(Context.context().sc(), path);
        // The round trip is checked by comparing the centres of the reloaded model with those of
        // the saved one.
        assertEquals(Arrays.asList(model.clusterCenters()),
                Arrays.asList(kmeans.loadModel(Context.context(), path).clusterCenters()));
    }

    @Test
    public void ldaIndexesTrainsAndLoadsTopics() throws Exception {
        List<Vector> docs = Arrays.asList(
                Vectors.dense(3, 0, 1), Vectors.dense(0, 4, 1), Vectors.dense(2, 1, 0), Vectors.dense(0, 3, 2));
        LDAClustering lda = new LDAClustering();

        JavaPairRDD<Long, Vector> corpus = lda.indexDocuments(Context.context().parallelize(docs));
        List<Tuple2<Long, Vector>> pairs = corpus.collect();
        // Ids follow the input order, 0 to 3, and each id stays paired with its own vector.
        for (int i = 0; i < docs.size(); i++) {
            assertEquals(Long.valueOf(i), pairs.get(i)._1());
            assertEquals(docs.get(i), pairs.get(i)._2());
        }

        DistributedLDAModel model = lda.train(corpus, 2, 1.1, 1.1, 5);
        assertEquals(2, model.k());
        // The vocabulary size comes from the length of the document vectors, here 3 terms.
        assertEquals(3, model.vocabSize());

        String path = tmp.getRoot() + "/lda";
        model.save(Context.context().sc(), path);
        // Only the topic-term matrix is compared, within 1e-9, after the model is reloaded from
        // disk.
        assertArrayEquals(model.topicsMatrix().toArray(),
                lda.load(Context.context(), path).topicsMatrix().toArray(), 1e-9);
    }
}
