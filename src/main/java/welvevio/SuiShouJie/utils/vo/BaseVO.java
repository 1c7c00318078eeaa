/*
 * Empty Serializable base type. Value objects that extend it become Serializable and can travel as
 * serialized extras.
 */
package welvevio.SuiShouJie.utils.vo;

import java.io.Serializable;

public class BaseVO implements Serializable {
}
