/*
 * Keeps neither class it is given. Model.getFields skips fields of this type, so a model field of
 * it gives no column.
 */
package com.orm.androrm;

/**
 * Declares that one L relates to many R. The relation is kept in R's own rows, so it adds no
 * column to L and holds nothing itself.
 */
public class OneToManyField<L extends Model, R extends Model> {

	public OneToManyField(Class<L> origin, Class<R> target) {
	}
}
