/* Stand-in for the native cell engine's JNI library: forwards each ObrifenNative method to stubs.engine.Engine. */
#include <jni.h>

static jclass engine;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    jclass c = (*e)->FindClass(e, "stubs/engine/Engine");
    if (c == NULL) return JNI_ERR;
    engine = (jclass) (*e)->NewGlobalRef(e, c);
    return JNI_VERSION_1_8;
}

/* Looks up the engine's static method with the same name and signature (cached per method). */
#define MID(NAME, SIG) static jmethodID m; \
    if (m == NULL) m = (*e)->GetStaticMethodID(e, engine, #NAME, SIG)

#define FWD(RT, KIND, NAME, SIG, PARAMS, ...) \
    JNIEXPORT RT JNICALL Java_io_obrifen_native0_ObrifenNative_##NAME(JNIEnv *e, jclass k, PARAMS_ PARAMS) { \
        MID(NAME, SIG); if (m == NULL) return (RT) 0; \
        return (*e)->CallStatic##KIND##Method(e, engine, m, __VA_ARGS__); }

#define FWDV(NAME, SIG, PARAMS, ...) \
    JNIEXPORT void JNICALL Java_io_obrifen_native0_ObrifenNative_##NAME(JNIEnv *e, jclass k, PARAMS_ PARAMS) { \
        MID(NAME, SIG); if (m == NULL) return; \
        (*e)->CallStaticVoidMethod(e, engine, m, __VA_ARGS__); }

#define PARAMS_(...) __VA_ARGS__

FWD(jintArray, Object, arrayRegionAt, "(JIII)[I", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWDV(batchBegin, "(J)V", (jlong handle), handle)
FWDV(batchEnd, "(J)V", (jlong handle), handle)
FWD(jdoubleArray, Object, batchGetNumbers, "(JIIIII)[D", (jlong handle, jint sheetIndex, jint startRow, jint startCol, jint rows, jint cols), handle, sheetIndex, startRow, startCol, rows, cols)
FWDV(batchSetNumbers, "(JIIII[D)V", (jlong handle, jint sheetIndex, jint startRow, jint startCol, jint cols, jdoubleArray values), handle, sheetIndex, startRow, startCol, cols, values)
FWDV(bookAddNamedRange, "(JLjava/lang/String;Ljava/lang/String;I)V", (jlong handle, jstring name, jstring formulaText, jint sheetIndex), handle, name, formulaText, sheetIndex)
FWD(jint, Int, bookAddStyleJson, "(JLjava/lang/String;)I", (jlong handle, jstring jsonStyle), handle, jsonStyle)
FWD(jlong, Long, bookCreate, "(Ljava/lang/String;)J", (jstring name), name)
FWD(jint, Int, bookCreateSheet, "(JLjava/lang/String;)I", (jlong handle, jstring name), handle, name)
FWDV(bookDestroy, "(J)V", (jlong handle), handle)
FWD(jstring, Object, bookDrainRuntimePrecedentsJson, "(J)Ljava/lang/String;", (jlong handle), handle)
FWD(jstring, Object, bookEvaluateFormulaArrayJson, "(JIIILjava/lang/String;)Ljava/lang/String;", (jlong bookHandle, jint sheetIndex, jint currentRow, jint currentCol, jstring formula), bookHandle, sheetIndex, currentRow, currentCol, formula)
FWD(jint, Int, bookGetNameCount, "(J)I", (jlong handle), handle)
FWD(jstring, Object, bookGetNameJson, "(JI)Ljava/lang/String;", (jlong handle, jint index), handle, index)
FWD(jstring, Object, bookGetSheetName, "(JI)Ljava/lang/String;", (jlong handle, jint index), handle, index)
FWD(jstring, Object, bookGetStylesJson, "(J)Ljava/lang/String;", (jlong handle), handle)
FWD(jbyteArray, Object, bookGetVbaProject, "(J)[B", (jlong handle), handle)
FWDV(bookRemoveNamedRange, "(JLjava/lang/String;I)V", (jlong handle, jstring name, jint sheetIndex), handle, name, sheetIndex)
FWDV(bookSetCurrencySymbol, "(JLjava/lang/String;)V", (jlong handle, jstring symbol), handle, symbol)
FWDV(bookSetIterativeCalculation, "(JID)V", (jlong handle, jint maxIterations, jdouble maxChange), handle, maxIterations, maxChange)
FWD(jint, Int, bookSheetCount, "(J)I", (jlong handle), handle)
FWD(jstring, Object, builtinFormat, "(I)Ljava/lang/String;", (jint formatId), formatId)
FWDV(cellClear, "(JIII)V", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWDV(cellClearComment, "(JIII)V", (jlong handle, jint row, jint col, jint sheetIndex), handle, row, col, sheetIndex)
FWDV(cellClearHyperlink, "(JIII)V", (jlong handle, jint row, jint col, jint sheetIndex), handle, row, col, sheetIndex)
FWD(jboolean, Boolean, cellGetBool, "(JIII)Z", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jstring, Object, cellGetCommentJson, "(JIII)Ljava/lang/String;", (jlong handle, jint row, jint col, jint sheetIndex), handle, row, col, sheetIndex)
FWD(jstring, Object, cellGetFormulaText, "(JIII)Ljava/lang/String;", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jstring, Object, cellGetHyperlinkJson, "(JIII)Ljava/lang/String;", (jlong handle, jint row, jint col, jint sheetIndex), handle, row, col, sheetIndex)
FWD(jdouble, Double, cellGetNumber, "(JIII)D", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jintArray, Object, cellGetSpillOrigin, "(JIII)[I", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jstring, Object, cellGetString, "(JIII)Ljava/lang/String;", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jint, Int, cellGetStyleId, "(JIII)I", (jlong handle, jint row, jint col, jint sheetIndex), handle, row, col, sheetIndex)
FWD(jint, Int, cellGetType, "(JIII)I", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWD(jboolean, Boolean, cellIsSpillFill, "(JIII)Z", (jlong handle, jint sheet, jint row, jint col), handle, sheet, row, col)
FWDV(cellMarkDirty, "(JIII)V", (jlong handle, jint sheetIndex, jint row, jint col), handle, sheetIndex, row, col)
FWDV(cellSetBool, "(JIIIZ)V", (jlong handle, jint sheet, jint row, jint col, jboolean value), handle, sheet, row, col, value)
FWDV(cellSetComment, "(JIIILjava/lang/String;Ljava/lang/String;)V", (jlong handle, jint row, jint col, jint sheetIndex, jstring author, jstring text), handle, row, col, sheetIndex, author, text)
FWDV(cellSetError, "(JIIILjava/lang/String;)V", (jlong handle, jint sheet, jint row, jint col, jstring errname), handle, sheet, row, col, errname)
FWDV(cellSetFormula, "(JIIILjava/lang/String;)V", (jlong handle, jint sheet, jint row, jint col, jstring formula), handle, sheet, row, col, formula)
FWDV(cellSetHyperlinkJson, "(JIIILjava/lang/String;)V", (jlong handle, jint row, jint col, jint sheetIndex, jstring hostHyperlinkJson), handle, row, col, sheetIndex, hostHyperlinkJson)
FWDV(cellSetNumber, "(JIIID)V", (jlong handle, jint sheet, jint row, jint col, jdouble value), handle, sheet, row, col, value)
FWDV(cellSetString, "(JIIILjava/lang/String;)V", (jlong handle, jint sheet, jint row, jint col, jstring value), handle, sheet, row, col, value)
FWDV(cellSetStyleId, "(JIIII)V", (jlong handle, jint row, jint col, jint sheetIndex, jint styleId), handle, row, col, sheetIndex, styleId)
FWD(jint, Int, colGetStyleId, "(JII)I", (jlong handle, jint sheet, jint col), handle, sheet, col)
FWD(jint, Int, colGetWidth, "(JII)I", (jlong handle, jint sheet, jint col), handle, sheet, col)
FWD(jboolean, Boolean, colIsBestFit, "(JII)Z", (jlong handle, jint sheet, jint col), handle, sheet, col)
FWD(jboolean, Boolean, colIsHidden, "(JII)Z", (jlong handle, jint sheet, jint col), handle, sheet, col)
FWDV(colSetCollapsed, "(JIIZ)V", (jlong handle, jint sheet, jint col, jboolean collapsed), handle, sheet, col, collapsed)
FWDV(colSetHidden, "(JIIZ)V", (jlong handle, jint sheet, jint col, jboolean hidden), handle, sheet, col, hidden)
FWDV(colSetOutlineLevel, "(JIII)V", (jlong handle, jint sheet, jint col, jint level), handle, sheet, col, level)
FWD(jint, Int, evaluateCellLazy, "(JIII)I", (jlong handle, jint sheetIndex, jint row, jint col), handle, sheetIndex, row, col)
FWD(jbyteArray, Object, exportCsv, "(JILjava/lang/String;)[B", (jlong handle, jint sheetIndex, jstring config), handle, sheetIndex, config)
FWD(jbyteArray, Object, exportHtml, "(JLjava/lang/String;)[B", (jlong handle, jstring options), handle, options)
FWD(jbyteArray, Object, exportJson, "(JIZ)[B", (jlong handle, jint sheetIndex, jboolean styled), handle, sheetIndex, styled)
FWD(jbyteArray, Object, exportPdf, "(JLjava/lang/String;)[B", (jlong handle, jstring options), handle, options)
FWD(jbyteArray, Object, exportXls, "(J)[B", (jlong handle), handle)
FWD(jbyteArray, Object, exportXlsx, "(J)[B", (jlong handle), handle)
FWD(jbyteArray, Object, exportXlsxWithOptions, "(JLjava/lang/String;)[B", (jlong handle, jstring password), handle, password)
FWD(jstring, Object, formatNumber, "(DLjava/lang/String;)Ljava/lang/String;", (jdouble value, jstring pattern), value, pattern)
FWD(jstring, Object, formatNumberWithColor, "(DLjava/lang/String;)Ljava/lang/String;", (jdouble value, jstring pattern), value, pattern)
FWD(jstring, Object, formatText, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", (jstring value, jstring pattern), value, pattern)
FWD(jstring, Object, formulaEvaluate, "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", (jstring formula, jstring locale), formula, locale)
FWD(jstring, Object, formulaExtractRefs, "(Ljava/lang/String;I)Ljava/lang/String;", (jstring formula, jint includeColon), formula, includeColon)
FWD(jstring, Object, formulaMoveInRegion, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIIIILjava/lang/String;)Ljava/lang/String;", (jstring formula, jstring oldCellRef, jstring newCellRef, jint regionStartRow, jint regionStartCol, jint regionEndRow, jint regionEndCol, jint colOffset, jint rowOffset, jstring selfSheetName), formula, oldCellRef, newCellRef, regionStartRow, regionStartCol, regionEndRow, regionEndCol, colOffset, rowOffset, selfSheetName)
FWD(jstring, Object, formulaShift, "(Ljava/lang/String;II)Ljava/lang/String;", (jstring formula, jint rowOffset, jint colOffset), formula, rowOffset, colOffset)
FWD(jstring, Object, formulaShrinkExtend, "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;IIIIILjava/lang/String;)Ljava/lang/String;", (jstring formula, jstring oldCellRef, jstring newCellRef, jint regionStartRow, jint regionStartCol, jint regionEndRow, jint regionEndCol, jint type, jstring selfSheetName), formula, oldCellRef, newCellRef, regionStartRow, regionStartCol, regionEndRow, regionEndCol, type, selfSheetName)
FWD(jstring, Object, formulaStripXlfnForEditText, "(Ljava/lang/String;)Ljava/lang/String;", (jstring formula), formula)
FWD(jstring, Object, formulaTranspose, "(Ljava/lang/String;II)Ljava/lang/String;", (jstring formula, jint rows, jint cols), formula, rows, cols)
FWD(jboolean, Boolean, formulaValidate, "(Ljava/lang/String;)Z", (jstring formula), formula)
FWD(jlong, Long, importCsv, "([BILjava/lang/String;)J", (jbyteArray data, jint length, jstring config), data, length, config)
FWD(jlong, Long, importJson, "([BI)J", (jbyteArray data, jint length), data, length)
FWD(jlong, Long, importXls, "([BI)J", (jbyteArray data, jint length), data, length)
FWD(jlong, Long, importXlsx, "([BI)J", (jbyteArray data, jint length), data, length)
FWDV(invalidateEvalCache, "(J)V", (jlong handle), handle)
FWD(jint, Int, pivotAdd, "(JILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)I", (jlong handle, jint sheet, jstring range, jstring topLeftCell, jstring name), handle, sheet, range, topLeftCell, name)
FWD(jboolean, Boolean, pivotAddDataField, "(JIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jstring caption, jstring subtotalKind), handle, sheet, slot, fieldName, caption, subtotalKind)
FWD(jboolean, Boolean, pivotAddField, "(JIILjava/lang/String;Ljava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jstring area), handle, sheet, slot, fieldName, area)
FWD(jboolean, Boolean, pivotRemove, "(JII)Z", (jlong handle, jint sheet, jint slot), handle, sheet, slot)
FWD(jboolean, Boolean, pivotSetDataOnRows, "(JIIZ)Z", (jlong handle, jint sheet, jint slot, jboolean dataOnRows), handle, sheet, slot, dataOnRows)
FWD(jboolean, Boolean, pivotSetFieldItemOrder, "(JIILjava/lang/String;ILjava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint itemIndex, jstring order), handle, sheet, slot, fieldName, itemIndex, order)
FWD(jboolean, Boolean, pivotSetFieldNumberFormat, "(JIILjava/lang/String;ILjava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint numFmtId, jstring name), handle, sheet, slot, fieldName, numFmtId, name)
FWD(jboolean, Boolean, pivotSetFieldOutline, "(JIILjava/lang/String;IZ)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint fieldIndex, jboolean outline), handle, sheet, slot, fieldName, fieldIndex, outline)
FWD(jboolean, Boolean, pivotSetFieldShowDetail, "(JIILjava/lang/String;IZ)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint showDetail, jboolean includeItemsWithNoDetail), handle, sheet, slot, fieldName, showDetail, includeItemsWithNoDetail)
FWD(jboolean, Boolean, pivotSetFieldSubtotalFunctions, "(JIILjava/lang/String;ILjava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint fieldIndex, jstring functions), handle, sheet, slot, fieldName, fieldIndex, functions)
FWD(jboolean, Boolean, pivotSetFieldSubtotals, "(JIILjava/lang/String;IZ)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jint subtotalBits, jboolean includeBlank), handle, sheet, slot, fieldName, subtotalBits, includeBlank)
FWD(jboolean, Boolean, pivotSetGrandTotals, "(JIIZZ)Z", (jlong handle, jint sheet, jint slot, jboolean rows, jboolean cols), handle, sheet, slot, rows, cols)
FWD(jboolean, Boolean, pivotSetLayout, "(JIILjava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring kind), handle, sheet, slot, kind)
FWD(jboolean, Boolean, pivotSetLayoutItems, "(JIILjava/lang/String;Ljava/lang/String;)Z", (jlong handle, jint sheet, jint slot, jstring fieldName, jstring layoutItems), handle, sheet, slot, fieldName, layoutItems)
FWD(jboolean, Boolean, pivotSetLocationOffsets, "(JIIIII)Z", (jlong handle, jint sheet, jint slot, jint firstHeaderRow, jint firstDataRow, jint firstDataCol), handle, sheet, slot, firstHeaderRow, firstDataRow, firstDataCol)
FWD(jboolean, Boolean, pivotSetStyle, "(JIILjava/lang/String;ZZZZZ)Z", (jlong handle, jint sheet, jint slot, jstring styleName, jboolean showRowHeaders, jboolean showColHeaders, jboolean showRowStripes, jboolean showColStripes, jboolean showLastColumn), handle, sheet, slot, styleName, showRowHeaders, showColHeaders, showRowStripes, showColStripes, showLastColumn)
FWDV(recalculateAll, "(J)V", (jlong handle), handle)
FWD(jint, Int, rowGetHeight, "(JII)I", (jlong handle, jint sheet, jint row), handle, sheet, row)
FWD(jint, Int, rowGetOutlineLevel, "(JII)I", (jlong handle, jint sheet, jint row), handle, sheet, row)
FWD(jint, Int, rowGetStyleId, "(JII)I", (jlong handle, jint sheet, jint row), handle, sheet, row)
FWD(jboolean, Boolean, rowIsCustomHeight, "(JII)Z", (jlong handle, jint sheet, jint row), handle, sheet, row)
FWD(jboolean, Boolean, rowIsHidden, "(JII)Z", (jlong handle, jint sheet, jint row), handle, sheet, row)
FWDV(rowSetCollapsed, "(JIIZ)V", (jlong handle, jint sheet, jint row, jboolean collapsed), handle, sheet, row, collapsed)
FWDV(rowSetHidden, "(JIIZ)V", (jlong handle, jint sheet, jint row, jboolean hidden), handle, sheet, row, hidden)
FWDV(rowSetOutlineLevel, "(JIII)V", (jlong handle, jint sheet, jint row, jint level), handle, sheet, row, level)
FWDV(rowSetStyleId, "(JIII)V", (jlong handle, jint sheet, jint row, jint styleId), handle, sheet, row, styleId)
FWD(jstring, Object, setOemLicense, "([B)Ljava/lang/String;", (jbyteArray licenseJson), licenseJson)
FWD(jintArray, Object, sheetGetCellPositions, "(JI)[I", (jlong handle, jint sheet), handle, sheet)
FWD(jint, Int, sheetGetDefaultColWidth, "(JI)I", (jlong handle, jint sheet), handle, sheet)
FWD(jint, Int, sheetGetDefaultRowHeight, "(JI)I", (jlong handle, jint sheet), handle, sheet)
FWDV(sheetSetColWidth, "(JIIDZZI)V", (jlong handle, jint sheet, jint col, jdouble width, jboolean hidden, jboolean customWidth, jint styleId), handle, sheet, col, width, hidden, customWidth, styleId)
FWDV(sheetSetRowHeight, "(JIIDZZ)V", (jlong handle, jint sheet, jint row, jdouble points, jboolean hidden, jboolean customHeight), handle, sheet, row, points, hidden, customHeight)
FWD(jstring, Object, udfCtxCellValueJson, "(III)Ljava/lang/String;", (jint sheetIndex, jint row, jint col), sheetIndex, row, col)
FWD(jstring, Object, udfCtxEvaluateArrayJson, "(Ljava/lang/String;)Ljava/lang/String;", (jstring callJson), callJson)
