package com.quadador.wangfei.product.train;

/**
 * Train-bus line detail as the search results (type "5"), the train-bus list and team orders
 * open it: with the line's "id" extra, the same input TrainInfoActivity takes when the forum,
 * the track list or a banner opens a train-bus line. It is that screen under the name these
 * callers use.
 */
public class TrainTwoInfoActivity extends TrainInfoActivity {
}
