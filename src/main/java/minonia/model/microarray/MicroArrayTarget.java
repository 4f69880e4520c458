package minonia.model.microarray;

import minonia.model.Sequence;

/** Any organic molecule that might be measured on a microarray. */

public interface MicroArrayTarget extends Sequence {};
