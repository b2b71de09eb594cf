package javax.annotation.meta;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;

public interface f_2<A extends Annotation>
{
    /**
     * The result and the annotation argument are marked non-null; value is not.
     */
    @Nonnull
    When a( @Nonnull A annotation, Object value );
}
