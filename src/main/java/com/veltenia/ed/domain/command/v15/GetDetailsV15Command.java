/*
 * Adds nothing to GetDetailsCommand and only gives the v15 request its own type.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.GetDetailsCommand;

public class GetDetailsV15Command extends GetDetailsCommand {

}
