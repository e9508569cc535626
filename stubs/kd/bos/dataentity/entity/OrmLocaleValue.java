// Stand-in for the host platform: the stored value of a multi-language field, language to text.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
