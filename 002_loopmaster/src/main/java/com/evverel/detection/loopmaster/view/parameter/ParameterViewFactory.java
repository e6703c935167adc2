/*
 * Picks the view class for a parameter from the runtime type of its config type: list, decimal or
 * bit. Any other config type yields null, so callers must check the result before adding it to a
 * layout.
 */
package com.evverel.detection.loopmaster.view.parameter;

import com.evverel.detection.loopmaster.parameter.ParameterKey;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfig;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigType;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeBit;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeDecimal;
import com.evverel.detection.loopmaster.parameter.config.ParameterConfigTypeList;

public class ParameterViewFactory {
	
	/**
	 * Package-private and static, so views are created only from this package; each branch hands
	 * the key and config straight to the matching constructor.
	 */
	static final ParameterView createParameterView(ParameterKey key, ParameterConfig config) {
		
		ParameterConfigType type = config.getType();
		
		if(type instanceof ParameterConfigTypeList) {
			return new ParameterViewList(key, config);
		} else if(type instanceof ParameterConfigTypeDecimal) {
			return new ParameterViewDecimal(key, config);
		} else if(type instanceof ParameterConfigTypeBit) {
			return new ParameterViewBit(key, config);
		} else {
			return null;
		}
		
	}

}
