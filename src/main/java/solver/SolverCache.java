package solver;

/** Shared state of the rows; LinearRow takes it and needs nothing of it yet. */
public class SolverCache {
}
