// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here
// serves: marks a getter or field that the class mapper leaves out of the document.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
