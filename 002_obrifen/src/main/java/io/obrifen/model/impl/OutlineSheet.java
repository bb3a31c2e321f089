/*
 * Exposes row and column outline-level trees and methods to resynchronize them.
 */
package io.obrifen.model.impl;

public interface OutlineSheet {
	OutlineLevelTree getOutlineLevelRowTree();
	OutlineLevelTree getOutlineLevelColTree();

	void syncOutlineLevelRowTree();
	void syncOutlineLevelColTree();
}
