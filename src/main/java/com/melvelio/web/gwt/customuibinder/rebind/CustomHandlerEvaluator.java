/*
 * Declares a one-method callback that takes a UiBinder writer, field manager, owner name, owner
 * class, logger and type oracle.
 */
package com.melvelio.web.gwt.customuibinder.rebind;

import com.google.gwt.core.ext.UnableToCompleteException;
import com.google.gwt.core.ext.typeinfo.TypeOracle;
import com.google.gwt.uibinder.rebind.FieldManager;
import com.google.gwt.uibinder.rebind.IndentedWriter;
import com.google.gwt.uibinder.rebind.MortalLogger;
import com.google.gwt.uibinder.rebind.model.OwnerClass;

public interface CustomHandlerEvaluator {
    /**
     * UnableToCompleteException is the only declared way for an implementation to report failure
     * to its caller.
     */
    void run(IndentedWriter writer, FieldManager manager, String owner, OwnerClass root, MortalLogger logger, TypeOracle oracle) throws UnableToCompleteException;
}
